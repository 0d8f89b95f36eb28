/*
 * Holds typed references to the widgets of the activity_main layout so callers need no
 * findViewById calls of their own. The inflate overloads inflate that layout, optionally add it to
 * a parent, and hand the root to bind; bind can also be called directly on a tree that was
 * inflated elsewhere. bind resolves each required view by id in a fixed order, and the first one
 * that is absent stops the lookups and raises a NullPointerException naming that id. Only a fully
 * resolved set of views reaches the private constructor, so a returned instance has no null
 * fields.
 */
package com.cylelin.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.cylelin.scanner.R;

/**
 * Each instance belongs to one inflated tree; binding the layout again yields a new instance with
 * its own references, and no field can be reassigned because all are final.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; it is the view passed to bind, cast to LinearLayout, so the
     * layout's top element must be a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public field is set once in the constructor, and its declared type decides which API
     * callers get: btnLogout, for example, offers only the TextView API while the other buttons
     * are MaterialButton.
     */
    @NonNull
    public final TextView advancedChevron;
    @NonNull
    public final LinearLayout advancedHeader;
    @NonNull
    public final LinearLayout advancedPanel;
    @NonNull
    public final TextView arhivaChevron;
    @NonNull
    public final LinearLayout arhivaHeader;
    @NonNull
    public final RecyclerView arhivaList;
    @NonNull
    public final LinearLayout arhivaPanel;
    @NonNull
    public final EditText arhivaSearch;
    @NonNull
    public final TextView brandText;
    @NonNull
    public final MaterialButton btnLogin;
    @NonNull
    public final TextView btnLogout;
    @NonNull
    public final MaterialButton btnObradi;
    @NonNull
    public final MaterialButton btnObradiOcr;
    @NonNull
    public final MaterialButton btnPaste;
    @NonNull
    public final MaterialButton btnPhoto;
    @NonNull
    public final MaterialButton btnScan;
    @NonNull
    public final MaterialButton btnStop;
    @NonNull
    public final ImageButton btnTogglePass;
    @NonNull
    public final EditText inApi;
    @NonNull
    public final EditText inBuyerPib;
    @NonNull
    public final EditText inIznos;
    @NonNull
    public final EditText inPass;
    @NonNull
    public final EditText inPib;
    @NonNull
    public final EditText inSellerPib;
    @NonNull
    public final EditText inUrl;
    @NonNull
    public final EditText inUser;
    /**
     * log is typed as a LinearLayout container, so content reaches it by adding child views rather
     * than by setting text.
     */
    @NonNull
    public final LinearLayout log;
    @NonNull
    public final TextView loginMsg;
    @NonNull
    public final TextView ocrChevron;
    @NonNull
    public final LinearLayout ocrForm;
    @NonNull
    public final LinearLayout ocrHeader;
    @NonNull
    public final LinearLayout ocrPanel;
    @NonNull
    public final TextView ocrStatus;
    /**
     * PreviewView comes from the CameraX view library; it is the surface a CameraX preview use
     * case renders into.
     */
    @NonNull
    public final PreviewView previewView;
    @NonNull
    public final TextView promoLink;
    @NonNull
    public final FrameLayout reader;
    @NonNull
    public final LinearLayout result;
    @NonNull
    public final TextView skipChevron;
    @NonNull
    public final LinearLayout skipHeader;
    @NonNull
    public final LinearLayout skipList;
    @NonNull
    public final TextView status;
    @NonNull
    public final ScrollView viewLogin;
    @NonNull
    public final ScrollView viewMain;

    /**
     * Private, so an instance can only come from bind, which passes a non-null view for every
     * parameter; many neighbouring parameters share a type, so a swapped argument in bind would
     * still compile and silently bind the wrong widget.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView advancedChevron,
            @NonNull LinearLayout advancedHeader, @NonNull LinearLayout advancedPanel,
            @NonNull TextView arhivaChevron, @NonNull LinearLayout arhivaHeader,
            @NonNull RecyclerView arhivaList, @NonNull LinearLayout arhivaPanel,
            @NonNull EditText arhivaSearch, @NonNull TextView brandText, @NonNull MaterialButton btnLogin,
            @NonNull TextView btnLogout, @NonNull MaterialButton btnObradi, @NonNull MaterialButton btnObradiOcr,
            @NonNull MaterialButton btnPaste, @NonNull MaterialButton btnPhoto, @NonNull MaterialButton btnScan,
            @NonNull MaterialButton btnStop, @NonNull ImageButton btnTogglePass, @NonNull EditText inApi,
            @NonNull EditText inBuyerPib, @NonNull EditText inIznos, @NonNull EditText inPass,
            @NonNull EditText inPib, @NonNull EditText inSellerPib, @NonNull EditText inUrl,
            @NonNull EditText inUser, @NonNull LinearLayout log, @NonNull TextView loginMsg,
            @NonNull TextView ocrChevron, @NonNull LinearLayout ocrForm, @NonNull LinearLayout ocrHeader,
            @NonNull LinearLayout ocrPanel, @NonNull TextView ocrStatus, @NonNull PreviewView previewView,
            @NonNull TextView promoLink, @NonNull FrameLayout reader, @NonNull LinearLayout result,
            @NonNull TextView skipChevron, @NonNull LinearLayout skipHeader, @NonNull LinearLayout skipList,
            @NonNull TextView status, @NonNull ScrollView viewLogin, @NonNull ScrollView viewMain) {
        this.rootView = rootView;
        this.advancedChevron = advancedChevron;
        this.advancedHeader = advancedHeader;
        this.advancedPanel = advancedPanel;
        this.arhivaChevron = arhivaChevron;
        this.arhivaHeader = arhivaHeader;
        this.arhivaList = arhivaList;
        this.arhivaPanel = arhivaPanel;
        this.arhivaSearch = arhivaSearch;
        this.brandText = brandText;
        this.btnLogin = btnLogin;
        this.btnLogout = btnLogout;
        this.btnObradi = btnObradi;
        this.btnObradiOcr = btnObradiOcr;
        this.btnPaste = btnPaste;
        this.btnPhoto = btnPhoto;
        this.btnScan = btnScan;
        this.btnStop = btnStop;
        this.btnTogglePass = btnTogglePass;
        this.inApi = inApi;
        this.inBuyerPib = inBuyerPib;
        this.inIznos = inIznos;
        this.inPass = inPass;
        this.inPib = inPib;
        this.inSellerPib = inSellerPib;
        this.inUrl = inUrl;
        this.inUser = inUser;
        this.log = log;
        this.loginMsg = loginMsg;
        this.ocrChevron = ocrChevron;
        this.ocrForm = ocrForm;
        this.ocrHeader = ocrHeader;
        this.ocrPanel = ocrPanel;
        this.ocrStatus = ocrStatus;
        this.previewView = previewView;
        this.promoLink = promoLink;
        this.reader = reader;
        this.result = result;
        this.skipChevron = skipChevron;
        this.skipHeader = skipHeader;
        this.skipList = skipList;
        this.status = status;
        this.viewLogin = viewLogin;
        this.viewMain = viewMain;
    }

    /**
     * Returns the same view that was passed to bind, the top of the bound tree.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() { return rootView; }

    /**
     * Uses no parent and no attach, so the inflated root gets no layout parameters from a
     * container.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attach is true the parent must not be null, because this method calls parent.addView
     * itself; with attach false a parent only supplies layout parameters during inflation.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        // attachToRoot is passed as false even when attach is true, so inflate returns the
        // layout's own root rather than the parent, which is the view bind needs; attaching is
        // done separately below.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attach) {
            // Adding happens before bind, so if a required view is missing the tree is already
            // inside parent when the exception is thrown.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Does not add or remove views; it only resolves ids below rootView and casts rootView at the
     * end.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names exactly the view that
        // was not found.
        int id;
        // A labelled block stands in for nested ifs: each failed lookup breaks out to the error
        // path after the block, and only when every lookup succeeds does control reach the return
        // inside it.
        missingId:
        {
                    // Lookups run in the same order as the fields; the first missing id ends the
                    // search, so the error reports a single id even if several are absent.
                    id = R.id.advancedChevron;
                    // findChildViewById is generic in its return type, so assigning it to a
                    // TextView casts the result; a view with this id but an incompatible class
                    // throws ClassCastException here instead of the missing-view error.
                    TextView advancedChevron = ViewBindings.findChildViewById(rootView, id);
                    if (advancedChevron == null) {
                        break missingId;
                    }

                    id = R.id.advancedHeader;
                    LinearLayout advancedHeader = ViewBindings.findChildViewById(rootView, id);
                    if (advancedHeader == null) {
                        break missingId;
                    }

                    id = R.id.advancedPanel;
                    LinearLayout advancedPanel = ViewBindings.findChildViewById(rootView, id);
                    if (advancedPanel == null) {
                        break missingId;
                    }

                    id = R.id.arhivaChevron;
                    TextView arhivaChevron = ViewBindings.findChildViewById(rootView, id);
                    if (arhivaChevron == null) {
                        break missingId;
                    }

                    id = R.id.arhivaHeader;
                    LinearLayout arhivaHeader = ViewBindings.findChildViewById(rootView, id);
                    if (arhivaHeader == null) {
                        break missingId;
                    }

                    id = R.id.arhivaList;
                    // The list is only located here, not configured; an adapter and layout manager
                    // have to be set elsewhere before it shows any items.
                    RecyclerView arhivaList = ViewBindings.findChildViewById(rootView, id);
                    if (arhivaList == null) {
                        break missingId;
                    }

                    id = R.id.arhivaPanel;
                    LinearLayout arhivaPanel = ViewBindings.findChildViewById(rootView, id);
                    if (arhivaPanel == null) {
                        break missingId;
                    }

                    id = R.id.arhivaSearch;
                    EditText arhivaSearch = ViewBindings.findChildViewById(rootView, id);
                    if (arhivaSearch == null) {
                        break missingId;
                    }

                    id = R.id.brandText;
                    TextView brandText = ViewBindings.findChildViewById(rootView, id);
                    if (brandText == null) {
                        break missingId;
                    }

                    id = R.id.btnLogin;
                    MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
                    if (btnLogin == null) {
                        break missingId;
                    }

                    // btnLogout is looked up as a TextView, so any TextView subclass with this id,
                    // buttons included, passes the check.
                    id = R.id.btnLogout;
                    TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
                    if (btnLogout == null) {
                        break missingId;
                    }

                    id = R.id.btnObradi;
                    MaterialButton btnObradi = ViewBindings.findChildViewById(rootView, id);
                    if (btnObradi == null) {
                        break missingId;
                    }

                    id = R.id.btnObradiOcr;
                    MaterialButton btnObradiOcr = ViewBindings.findChildViewById(rootView, id);
                    if (btnObradiOcr == null) {
                        break missingId;
                    }

                    id = R.id.btnPaste;
                    MaterialButton btnPaste = ViewBindings.findChildViewById(rootView, id);
                    if (btnPaste == null) {
                        break missingId;
                    }

                    id = R.id.btnPhoto;
                    MaterialButton btnPhoto = ViewBindings.findChildViewById(rootView, id);
                    if (btnPhoto == null) {
                        break missingId;
                    }

                    id = R.id.btnScan;
                    MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
                    if (btnScan == null) {
                        break missingId;
                    }

                    id = R.id.btnStop;
                    MaterialButton btnStop = ViewBindings.findChildViewById(rootView, id);
                    if (btnStop == null) {
                        break missingId;
                    }

                    // ImageButton does not extend TextView, so this id must sit on an ImageButton
                    // or a subclass of it.
                    id = R.id.btnTogglePass;
                    ImageButton btnTogglePass = ViewBindings.findChildViewById(rootView, id);
                    if (btnTogglePass == null) {
                        break missingId;
                    }

                    id = R.id.inApi;
                    EditText inApi = ViewBindings.findChildViewById(rootView, id);
                    if (inApi == null) {
                        break missingId;
                    }

                    id = R.id.inBuyerPib;
                    EditText inBuyerPib = ViewBindings.findChildViewById(rootView, id);
                    if (inBuyerPib == null) {
                        break missingId;
                    }

                    id = R.id.inIznos;
                    EditText inIznos = ViewBindings.findChildViewById(rootView, id);
                    if (inIznos == null) {
                        break missingId;
                    }

                    id = R.id.inPass;
                    EditText inPass = ViewBindings.findChildViewById(rootView, id);
                    if (inPass == null) {
                        break missingId;
                    }

                    id = R.id.inPib;
                    EditText inPib = ViewBindings.findChildViewById(rootView, id);
                    if (inPib == null) {
                        break missingId;
                    }

                    id = R.id.inSellerPib;
                    EditText inSellerPib = ViewBindings.findChildViewById(rootView, id);
                    if (inSellerPib == null) {
                        break missingId;
                    }

                    id = R.id.inUrl;
                    EditText inUrl = ViewBindings.findChildViewById(rootView, id);
                    if (inUrl == null) {
                        break missingId;
                    }

                    id = R.id.inUser;
                    EditText inUser = ViewBindings.findChildViewById(rootView, id);
                    if (inUser == null) {
                        break missingId;
                    }

                    id = R.id.log;
                    LinearLayout log = ViewBindings.findChildViewById(rootView, id);
                    if (log == null) {
                        break missingId;
                    }

                    id = R.id.loginMsg;
                    TextView loginMsg = ViewBindings.findChildViewById(rootView, id);
                    if (loginMsg == null) {
                        break missingId;
                    }

                    id = R.id.ocrChevron;
                    TextView ocrChevron = ViewBindings.findChildViewById(rootView, id);
                    if (ocrChevron == null) {
                        break missingId;
                    }

                    id = R.id.ocrForm;
                    LinearLayout ocrForm = ViewBindings.findChildViewById(rootView, id);
                    if (ocrForm == null) {
                        break missingId;
                    }

                    id = R.id.ocrHeader;
                    LinearLayout ocrHeader = ViewBindings.findChildViewById(rootView, id);
                    if (ocrHeader == null) {
                        break missingId;
                    }

                    id = R.id.ocrPanel;
                    LinearLayout ocrPanel = ViewBindings.findChildViewById(rootView, id);
                    if (ocrPanel == null) {
                        break missingId;
                    }

                    id = R.id.ocrStatus;
                    TextView ocrStatus = ViewBindings.findChildViewById(rootView, id);
                    if (ocrStatus == null) {
                        break missingId;
                    }

                    id = R.id.previewView;
                    PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
                    if (previewView == null) {
                        break missingId;
                    }

                    id = R.id.promoLink;
                    TextView promoLink = ViewBindings.findChildViewById(rootView, id);
                    if (promoLink == null) {
                        break missingId;
                    }

                    id = R.id.reader;
                    FrameLayout reader = ViewBindings.findChildViewById(rootView, id);
                    if (reader == null) {
                        break missingId;
                    }

                    id = R.id.result;
                    LinearLayout result = ViewBindings.findChildViewById(rootView, id);
                    if (result == null) {
                        break missingId;
                    }

                    id = R.id.skipChevron;
                    TextView skipChevron = ViewBindings.findChildViewById(rootView, id);
                    if (skipChevron == null) {
                        break missingId;
                    }

                    id = R.id.skipHeader;
                    LinearLayout skipHeader = ViewBindings.findChildViewById(rootView, id);
                    if (skipHeader == null) {
                        break missingId;
                    }

                    id = R.id.skipList;
                    LinearLayout skipList = ViewBindings.findChildViewById(rootView, id);
                    if (skipList == null) {
                        break missingId;
                    }

                    id = R.id.status;
                    TextView status = ViewBindings.findChildViewById(rootView, id);
                    if (status == null) {
                        break missingId;
                    }

                    // Both viewLogin and viewMain are resolved no matter which one is visible,
                    // since visibility does not affect lookup, so each must exist in the layout
                    // even while hidden.
                    id = R.id.viewLogin;
                    ScrollView viewLogin = ViewBindings.findChildViewById(rootView, id);
                    if (viewLogin == null) {
                        break missingId;
                    }

                    // viewMain is the last lookup; once it passes, every required view exists and
                    // control falls through to the constructor call.
                    id = R.id.viewMain;
                    ScrollView viewMain = ViewBindings.findChildViewById(rootView, id);
                    if (viewMain == null) {
                        break missingId;
                    }

            // The cast to LinearLayout happens only after all lookups, so a root of another type
            // fails with ClassCastException even though every child was found.
            return new ActivityMainBinding((LinearLayout) rootView, advancedChevron, advancedHeader,
                    advancedPanel, arhivaChevron, arhivaHeader, arhivaList, arhivaPanel, arhivaSearch,
                    brandText, btnLogin, btnLogout, btnObradi, btnObradiOcr, btnPaste, btnPhoto,
                    btnScan, btnStop, btnTogglePass, inApi, inBuyerPib, inIznos, inPass, inPib,
                    inSellerPib, inUrl, inUser, log, loginMsg, ocrChevron, ocrForm, ocrHeader,
                    ocrPanel, ocrStatus, previewView, promoLink, reader, result, skipChevron,
                    skipHeader, skipList, status, viewLogin, viewMain);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so if status were
        // missing the message would end in id/status rather than show a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked NullPointerException is used, so callers need no try block, and a mismatch
        // between layout and binding fails at bind time rather than on the first use of a field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
