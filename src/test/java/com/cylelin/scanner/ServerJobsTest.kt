/*
 * Exercises login, session handling and receipt filing in MainActivity against StubServer, acting
 * through the view binding and calling Jobs.settle after each step that makes a request. Some
 * tests launch the activity twice to check what lasts beyond one launch: the session and PIB field
 * after login, and the login view after logout. No two tests here share a receipt counter, so each
 * test files its own receipts.
 */
package com.cylelin.scanner

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.cylelin.scanner.Jobs.launch
import com.cylelin.scanner.Jobs.lines
import com.cylelin.scanner.Jobs.loggedIn
import com.cylelin.scanner.Jobs.process
import com.cylelin.scanner.Jobs.receiptUrl
import com.cylelin.scanner.Jobs.settle
import com.cylelin.scanner.host.HostRunner
import com.cylelin.scanner.host.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(HostRunner::class)
class ServerJobsTest {

    @Test
    fun startWithAdminSessionShowsMainViewAndRestoresFields() {
        loggedIn()
        // A second launch shows the main view and the PIB field again without logging in a second
        // time.
        val again = launch()
        assertEquals(View.VISIBLE, again.binding.viewMain.visibility)
        assertEquals(View.GONE, again.binding.viewLogin.visibility)
        assertEquals(Jobs.PIB, again.binding.inPib.text.toString())
    }

    @Test
    fun startWithUnreachableServerToastsAndShowsLogin() {
        // Nothing listens on port 1 of the local host, so the start-up session check fails and the
        // login view stays.
        val a = launch(api = "http://127.0.0.1:1")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Нема везе са сервером"))
        assertEquals(View.VISIBLE, a.binding.viewLogin.visibility)
    }

    @Test
    fun loginSucceedsAndClearsPassword() {
        val a = loggedIn()
        assertEquals("", a.binding.inPass.text.toString())
        assertEquals(a.getString(R.string.logged_in), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, a.binding.btnLogout.visibility)
    }

    @Test
    fun loginRefusesPibThatIsNotNineDigits() {
        val a = launch()
        // The PIB is checked before any request, so no settle is needed. The message goes both to
        // the login text and to a toast.
        a.binding.inPib.setText("123-456")
        a.binding.btnLogin.performClick()
        assertEquals(a.getString(R.string.pib_must_9), a.binding.loginMsg.text.toString())
        assertEquals(a.getString(R.string.pib_must_9), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginWithWrongPasswordShowsServerErrorWithRequestId() {
        val a = launch()
        a.binding.inPib.setText(Jobs.PIB)
        a.binding.inPass.setText("pogresna")
        a.binding.btnLogin.performClick()
        settle()
        // The server's message is followed by its request id, which is eight lower-case hex digits
        // in brackets.
        assertTrue(a.binding.loginMsg.text.matches(Regex("Погрешан ПИБ, корисник или лозинка\\. \\[[0-9a-f]{8}]")))
        assertEquals(View.VISIBLE, a.binding.viewLogin.visibility)
    }

    @Test
    fun imeActionLogsInWithApiFieldTrimmedAndBlankMeaningDefault() {
        val a = launch()
        // The trailing slash is trimmed before the address is saved, as the assertion on prefs
        // below shows.
        a.binding.inApi.setText(StubServer.base + "/")
        a.binding.inPib.setText(Jobs.PIB)
        a.binding.inPass.setText(Jobs.PASS)
        // The done action on the password field logs in the same way the button does.
        a.binding.inPass.onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle { a.binding.viewMain.visibility == View.VISIBLE }
        assertEquals(StubServer.base, Jobs.app.prefs.apiBase)
        // An empty field makes the click save the default address straight away, before any
        // settle.
        a.binding.inApi.setText("")
        a.binding.btnLogin.performClick()
        assertEquals("https://ledger-office.example/api", Jobs.app.prefs.apiBase)
    }

    @Test
    fun togglePasswordKeepsCursorAtEnd() {
        val a = launch()
        a.binding.inPass.setText("tajna")
        a.binding.btnTogglePass.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, a.binding.inPass.inputType)
        // 5 is the length of tajna, so the cursor stays at the end after the input type changes.
        assertEquals(5, a.binding.inPass.selectionStart)
        a.binding.btnTogglePass.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, a.binding.inPass.inputType)
    }

    @Test
    fun logoutEndsSessionAndShowsLogin() {
        val a = loggedIn()
        a.binding.btnLogout.performClick()
        settle()
        assertEquals(View.VISIBLE, a.binding.viewLogin.visibility)
        // A fresh launch also shows the login view, so the session has ended and is not just
        // hidden.
        assertEquals(View.VISIBLE, launch().binding.viewLogin.visibility)
    }

    @Test
    fun typedUrlFilesNewThenExistingBuyerThenDuplicate() {
        val a = loggedIn()
        // Counter 101 with buyer id 10:200000101: the nine digits after 10: name the buyer, whose
        // tenant is created on first use.
        process(a, receiptUrl(101, "10:200000101"))
        assertEquals("Фирма 200000101 (ПИБ 200000101)", lines(a)[0])
        assertEquals("🆕 нови тенант креиран", lines(a)[1])
        // The default amount 12_345_600 from receiptUrl is shown as 1234.56.
        assertTrue(lines(a)[2].startsWith("Трошак бр. 1/2025 • износ 1234.56"))
        assertEquals(a.getString(R.string.done), a.binding.status.text.toString())
        assertEquals("", a.binding.inUrl.text.toString())
        // A new counter for the same buyer finds the existing tenant and gets the next expense
        // number, which is 2.
        process(a, receiptUrl(102, "10:200000101"))
        assertEquals("✓ постојећи тенант", lines(a)[1])
        assertTrue(lines(a)[2].startsWith("Трошак бр. 2/2025"))
        // Counter 101 again is refused as already entered and points back to expense 1. The newest
        // log entry sits at index 0, and each of the three attempts added one entry.
        process(a, receiptUrl(101, "10:200000101"))
        assertEquals("Овај рачун је већ унет.", a.binding.status.text.toString())
        assertEquals("↺ већ унет: трошак бр. 1", (a.binding.log.getChildAt(0) as TextView).text.toString())
        assertEquals(3, a.binding.log.childCount)
    }

    @Test
    fun typedUrlWithoutBuyerPibIsSkippedAndNonFiscalRefused() {
        val a = loggedIn()
        // 11:RS123 has no 10: prefix, so no buyer PIB is found. The raw id is shown last, and the
        // receipt is logged as skipped.
        process(a, receiptUrl(103, "11:RS123"))
        assertEquals("buyerId: 11:RS123", lines(a).last())
        assertTrue((a.binding.log.getChildAt(0) as TextView).text.startsWith("⤵ прескочено"))
        // A link that is not a verification URL is refused as not fiscal. One with the
        // verification path but a vl that does not decode fails as unreadable.
        process(a, "https://example.org/racun")
        assertEquals(a.getString(R.string.not_fiscal), a.binding.status.text.toString())
        process(a, "${StubServer.base}/v/?vl=nije-racun")
        assertTrue(a.binding.status.text.startsWith("URL није читљив фискални рачун."))
    }

    @Test
    fun pasteProcessesClipboardOrSaysItIsEmpty() {
        val a = loggedIn()
        a.binding.btnPaste.performClick()
        assertEquals("Остава је празна.", a.binding.status.text.toString())
        val cm = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("url", receiptUrl(104, "10:200000104")))
        a.binding.btnPaste.performClick()
        settle()
        assertEquals("Фирма 200000104 (ПИБ 200000104)", lines(a)[0])
    }

    @Test
    fun launchLinkWithQrIsProcessedOnceSessionIsAdmin() {
        // The receipt URL travels in the qr query parameter of a digiqrfi link, and loggedIn opens
        // it in a second activity after login.
        val link = Uri.parse("digiqrfi://open").buildUpon().appendQueryParameter("qr", receiptUrl(105, "10:200000105")).build()
        val a = loggedIn(Intent(Intent.ACTION_VIEW, link))
        assertEquals("Фирма 200000105 (ПИБ 200000105)", lines(a)[0])
    }

    @Test
    fun skippedListShowsCardsAndSufJson() {
        val a = loggedIn()
        // An empty buyer id makes the receipt be skipped, so it appears in the skipped list.
        process(a, receiptUrl(106, ""))
        a.binding.skipHeader.performClick()
        // Opening the section loads the list, and settle waits until its first child is a card
        // layout.
        settle { a.binding.skipList.childCount > 0 && a.binding.skipList.getChildAt(0) is LinearLayout }
        val card = a.binding.skipList.getChildAt(0) as LinearLayout
        assertTrue((card.getChildAt(0) as TextView).text.endsWith("• нема ИД купца"))
        assertEquals("buyer: — • prod: —", (card.getChildAt(1) as TextView).text.toString())
        // The card's third child puts the receipt's data into the result as JSON, here holding
        // totalCounter 106.
        card.getChildAt(2).performClick()
        settle()
        assertTrue(lines(a)[0].contains("\"totalCounter\":106"))
    }

    @Test
    fun archiveListsReceiptsAndSearchFilters() {
        val a = loggedIn()
        process(a, receiptUrl(107, "10:200000107"))
        process(a, receiptUrl(108, "10:200000107"))
        a.binding.arhivaHeader.performClick()
        settle { (a.binding.arhivaList.adapter?.itemCount ?: 0) >= 2 }
        // The filter applies at once, before settle, and leaves only the receipt with counter 108.
        a.binding.arhivaSearch.setText("cd34-ef56gh78-108")
        assertEquals(1, a.binding.arhivaList.adapter!!.itemCount)
        settle()
        // Clicking the row opens that receipt's verification URL in a view activity.
        a.binding.arhivaList.getChildAt(0).performClick()
        assertEquals(receiptUrl(108, "10:200000107"), shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun panelsToggleAndPromoLinkOpensSite() {
        val a = launch()
        // Each header click flips both the panel's visibility and its chevron.
        a.binding.advancedHeader.performClick()
        assertEquals(View.VISIBLE, a.binding.advancedPanel.visibility)
        assertEquals("▾", a.binding.advancedChevron.text.toString())
        a.binding.advancedHeader.performClick()
        assertEquals(View.GONE, a.binding.advancedPanel.visibility)
        a.binding.promoLink.performClick()
        assertEquals("https://ledger-office.example/", shadowOf(a).nextStartedActivity.dataString)
    }
}
