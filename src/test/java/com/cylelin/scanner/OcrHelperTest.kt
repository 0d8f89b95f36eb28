/*
 * Checks how OcrHelper.extractFields reads the amount, the buyer and seller PIB and the date from
 * recognised receipt text.
 */
package com.cylelin.scanner

import com.cylelin.scanner.OcrHelper.extractFields
import org.junit.Assert.assertEquals
import org.junit.Test

class OcrHelperTest {

    @Test
    fun labelledTotalDropsThousandsDotAndKeepsTwoDecimals() {
        assertEquals("1234.56", extractFields("укупно за уплату: 1.234,56").iznos)
        assertEquals("980.00", extractFields("Укупан износ 980,00").iznos)
    }

    @Test
    fun withoutLabelTheLargestAmountIsTaken() {
        // 45,00, 1.120,50 and 12.50 are all read as amounts, and 1120.50 is the largest. Unlike
        // the labelled case, its trailing zero is dropped.
        assertEquals("1120.5", extractFields("Хлеб 45,00\nМлеко 1.120,50\nКеса 12.50").iznos)
    }

    @Test
    fun buyerPibFollowsTenColonOrBuyerLabel() {
        assertEquals("123456789", extractFields("ИД купца: 10: 123456789").buyerPib)
        assertEquals("987654321", extractFields("ИД купца: 987654321").buyerPib)
        assertEquals("", extractFields("ИД купца: 11:RS123").buyerPib)
    }

    @Test
    fun sellerPibFollowsCyrillicOrLatinLabel() {
        assertEquals("100200300", extractFields("ПИБ: 100200300").sellerPib)
        assertEquals("100200301", extractFields("PIB 100200301").sellerPib)
    }

    @Test
    fun dateIsZeroPaddedIsoDate() {
        assertEquals("2026-03-05", extractFields("ПФР време: 5.3.2026. 10:15:00").datum)
    }

    @Test
    fun footerRunsFromTotalLineToDashedLine() {
        // The PIB before the total line and everything after the dashes are ignored, so neither
        // 111111111, 333333333 nor the larger 99.999,99 is taken.
        val f = extractFields("ПИБ: 111111111\nукупно за уплату: 10,00\nПИБ: 222222222\n--------\nПИБ: 333333333 99.999,99")
        assertEquals("222222222", f.sellerPib)
        assertEquals("10.00", f.iznos)
    }
}
