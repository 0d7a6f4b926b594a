/*
 * Pairs one fake printer and then drives the Bluetooth print commands end to end. It opens the
 * device chooser, returns its pick to the main view, waits for the connected dialog, and reads
 * back the bytes written to the printer socket. The tests cover a queued receipt printed after
 * connecting and then directly, a setup that is cancelled or confirmed, and the request to turn
 * Bluetooth on.
 */
package com.rentetra.mxydhapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.wx.test.DeviceListActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

/** Job 6: Bluetooth printing to a paired printer whose socket output is read. */
public class BluetoothPrintTest extends AppTestBase {

    private static final String RECEIPT = "action://BTPrintTextAndBar?1?商品A 2件?1?0?30?6901234567892?0";
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;
    private MainActivity manage;

    @Before
    public void pairPrinter() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("小票机");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        manage = startManage();
        // Drops the intents started during launch, so the next started activity is the one a print
        // command causes.
        shadowOf(manage).clearNextStartedActivities();
    }

    private AlertDialog choosePrinter() throws Exception {
        Intent list = shadowOf(manage).getNextStartedActivity();
        DeviceListActivity chooser = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        // Position 0 is the only bonded device.
        shadowOf((ListView) chooser.findViewById(R.id.paired_devices)).performItemClick(0);
        // Recorded before the result is delivered, so waitFor can spot the new dialog that is
        // posted once the background connect has finished.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(manage).receiveResult(list, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog connected = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(connected).startsWith("已连接【小票机】"));
        return connected;
    }

    private byte[] printed() throws Exception {
        // The shadow device hands out one shared socket, so the random UUID still reaches the
        // socket the service wrote to. Reading the available bytes drains it, so each call returns
        // only the bytes written since the previous call.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    @Test
    public void queuedReceiptPrintsAfterConnectingThenPrintsDirectly() throws Exception {
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The expected output is the command prefix, then the text and barcode lines in GB2312,
        // then two line feeds.
        expected.write(new byte[]{0x1b, 0x40, 0x1b, 0x4d, 0, 0x1d, 0x21, 0, 0x1b, 0x61, 0, 0x1b, 0x33, 30});
        expected.write("商品A 2件\n6901234567892".getBytes("GB2312"));
        expected.write(new byte[]{0x0a, 0x0a});
        page(manage, RECEIPT);
        AlertDialog dialog = choosePrinter();
        assertTrue(message(dialog).contains("确定要立即打印单据吗"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(expected.toByteArray(), printed());
        // Now that a link exists, the same command prints at once with no chooser and no dialog.
        page(manage, RECEIPT);
        assertArrayEquals(expected.toByteArray(), printed());
    }

    @Test
    public void queuedOnlyThenSetupCancelPrintsNothingAndConfirmPrintsSample() throws Exception {
        // With both "?1?" fields turned to "?0?", the receipt is only queued: three entries wait
        // in btArray and no chooser starts.
        page(manage, RECEIPT.replace("?1?", "?0?"));
        assertEquals(3, manage.btArray.size());
        assertNull(shadowOf(manage).getNextStartedActivity());
        page(manage, "action://BTPrintSetup");
        // Cancelling the connected dialog discards the queue without printing anything.
        press(choosePrinter(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, printed().length);
        assertTrue(manage.btArray.isEmpty());

        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);//a new socket, as on a device
        page(manage, "action://BTPrintSetup");
        AlertDialog dialog = choosePrinter();
        assertTrue(message(dialog).contains("要进行打印测试吗"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new String(printed(), "GB2312").contains("示例商贸"));
    }

    @Test
    public void bluetoothOffAsksToEnableThenGoesOn() {
        shadowOf(adapter).setEnabled(false);
        page(manage, RECEIPT);
        Intent enable = shadowOf(manage).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        // Once the enable request comes back RESULT_OK, the command goes on to start the device
        // chooser.
        shadowOf(manage).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(DeviceListActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }
}
