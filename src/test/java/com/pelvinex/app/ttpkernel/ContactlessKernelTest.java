/*
 * Runs ContactlessKernel.performTransaction against a simulated ISO-DEP card whose answers are
 * queued in order, then checks the outcome and the tag data in the ContactlessResult. setUp resets
 * the shared ContactlessConfiguration singleton and loads terminal data before each test, and
 * run() depends on that data being in place. The last test exercises ContactlessResult on its own:
 * it keeps the status word and splits internal tags from ordinary ones.
 */
package com.pelvinex.app.ttpkernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nfc.tech.IsoDep;

import org.robolectric.RuntimeEnvironment;

import com.sylatix.sampleapp.TestCard;
import com.sylatix.sampleapp.implementations.nfc.MixedCardNfcProvider;
import com.sylatix.terminalsdk.utility.ByteUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowIsoDep;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactlessKernelTest {

    private static final String AID = "A0000000031010";

    private ContactlessConfiguration configuration;

    @Before
    public void setUp() {
        configuration = ContactlessConfiguration.getInstance();
        // The configuration is a shared singleton, so clearing it keeps data set by an earlier
        // test from reaching this one.
        configuration.clear();
        HashMap<String, byte[]> terminalData = new HashMap<>();
        terminalData.put("9F02", ByteUtility.hexStringToByteArray("000000001234"));
        terminalData.put("5F2A", ByteUtility.hexStringToByteArray("0978"));
        terminalData.put("9A", ByteUtility.hexStringToByteArray("261217"));
        terminalData.put("9C", new byte[]{0x00});
        terminalData.put("9F06", ByteUtility.hexStringToByteArray(AID));
        configuration.setTerminalData(terminalData);
    }

    /**
     * Each transceive on the shadowed IsoDep returns the next queued answer, so the varargs are
     * the card's replies in the order the kernel sends its commands.
     */
    private ContactlessResult run(String... answers) {
        IsoDep isoDep = ShadowIsoDep.newInstance();
        ((ShadowIsoDep) shadowOf(isoDep)).setTransceiveResponseQueue(TestCard.answers(answers));
        MixedCardNfcProvider provider = new MixedCardNfcProvider();
        provider.setIsoDep(isoDep);
        return ContactlessKernel.getInstance(RuntimeEnvironment.getApplication())
                .performTransaction(provider, configuration);
    }

    @Test
    public void cardAnsweringThroughoutCompletesWithItsPanAndTheAmount() {
        ContactlessResult result = run(TestCard.selectAid(AID), TestCard.record());

        assertEquals(TtpOutcome.COMPLETED, result.getFinalOutcome());
        // Values in getData hold the whole TLV, tag and length included: the amount 000000001234
        // from setUp comes back as 9F02 06 followed by that value.
        assertEquals("5A08" + TestCard.PAN, ByteUtility.byteArrayToHexString(result.getData().get("5A")));
        assertEquals("9F0206000000001234", ByteUtility.byteArrayToHexString(result.getData().get("9F02")));
        assertEquals("5F2403301231", ByteUtility.byteArrayToHexString(result.getData().get("5F24")));
        assertArrayEquals(new byte[]{(byte) 0xDF, 0x03, 0x01, 0x00}, result.getInternalData().get("DF03"));
    }

    @Test
    public void refusingCardDeclines() {
        ContactlessResult result = run(TestCard.REFUSED);

        assertEquals(TtpOutcome.DECLINED, result.getFinalOutcome());
        assertFalse(result.getData().containsKey("5A"));
    }

    @Test
    public void silentCardAborts() {
        // The card answers only the select and gives nothing after it, and that must end ABORTED.
        ContactlessResult result = run(TestCard.selectAid(AID));

        assertEquals(TtpOutcome.ABORTED, result.getFinalOutcome());
    }

    @Test
    public void resultKeepsTheStatusWordAndSeparatesInternalTags() {
        ContactlessResult result = new ContactlessResult();
        // Only the trailing two bytes are kept, so 0102039000 gives 9000.
        result.setLastSW(ByteUtility.hexStringToByteArray("0102039000"));
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, result.getLastSW());

        HashMap<String, byte[]> data = new HashMap<>();
        for (String tag : new String[]{"AA", "DF01", "DF02", "DF03", "9F02"}) {
            data.put(tag, new byte[]{1});
        }
        result.setData(data);
        // Of the five tags, AA and the three DF tags count as internal data, and only 9F02 stays
        // in getData.
        assertEquals(4, result.getInternalData().size());
        assertTrue(result.getData().containsKey("9F02"));
        assertEquals(1, result.getData().size());
    }
}
