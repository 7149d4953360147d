/*
 * Tests BeaconEventManager under Robolectric in two ways. End to end, the manager is started and
 * scan results are pushed through the shadowed BLE scanner's callbacks. Piecewise, reflection
 * reaches its private event thread, timer task, hold queue and distance calculators, and their
 * methods are called directly. The anonymous manager subclass records every callback into
 * synchronized lists that the tests poll or inspect, and lastEvents is read directly. The
 * reflective tests name private members and an inner class by string, so renaming any of them
 * breaks these tests at run time, not at compile time.
 */
package com.galdelia.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.galdelia.JBCPBeaconEventFilterAIDL;
import com.galdelia.JBCPException;
import com.galdelia.JBCPManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.galdelia.scanner.BleScannerTest.UUID;
import static com.galdelia.scanner.BleScannerTest.iBeacon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconEventManagerTest {
    /**
     * Filled by the manager's callbacks while the test thread polls them, so each list is
     * synchronized.
     */
    private final List<ArrayList<BeaconEvent>> areaChanges = Collections.synchronizedList(new ArrayList<ArrayList<BeaconEvent>>());
    private final List<BeaconEvent> targets = Collections.synchronizedList(new ArrayList<BeaconEvent>());
    private final List<BeaconEvent> others = Collections.synchronizedList(new ArrayList<BeaconEvent>());
    private final List<JBCPException> errors = Collections.synchronizedList(new ArrayList<JBCPException>());

    /**
     * The EventManager is built for UUID; the test with a beacon of uuid OTHER expects the
     * non-target callback.
     */
    private final BeaconEventManager manager = new BeaconEventManager(new EventManager(UUID)) {
        @Override
        public void onTargetBeaconEventDetection(BeaconEvent event) {
            targets.add(event);
        }

        @Override
        public void onNonTargetBeaconEventDetection(BeaconEvent event) {
            others.add(event);
        }

        @Override
        public void onBeaconEventAreaChangeDetection(ArrayList<BeaconEvent> events) {
            areaChanges.add(events);
        }

        @Override
        public void catchBeaconEventManagerException(JBCPException e) {
            errors.add(e);
        }
    };

    @After
    public void stop() {
        manager.stop();
        // DISTANCE_CALCULATION_TYPE is static, so it is put back to 0 for the next test.
        JBCPManager.DISTANCE_CALCULATION_TYPE = 0;
    }

    /**
     * Waits up to 300 × 10 ms, about 3 s, and returns quietly on timeout, leaving the failure to
     * the assertion that follows.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 300 && list.size() < size; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Delivers one iBeacon result (major 1, minor 2, power -59) with the given rssi to every scan
     * callback registered on the shadowed LE scanner; until start registers one, nothing is
     * delivered.
     */
    private void scan(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"),
                    ScanRecord.parseFromBytes(iBeacon(UUID, 1, 2, -59)), rssi, SystemClock.elapsedRealtimeNanos()));
        }
    }

    @Test
    public void scannedBeaconRisesStepByStepToItsLevel() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        manager.start();
        scan(-59);
        // Two reports are expected: first the beacon appears at level 0, then it climbs one level
        // per step.
        waitFor(areaChanges, 2);
        assertEquals(2, areaChanges.size());
        assertEquals(0, areaChanges.get(0).get(0).signal);
        // rssi -59 against power -59 gives distance 1.0, which the test expects at level 2, so the
        // climb reports 1 then 2, and the last step carries region 1.
        ArrayList<BeaconEvent> rise = areaChanges.get(1);
        assertEquals(2, rise.size());
        assertEquals(1, rise.get(0).signal);
        assertEquals(2, rise.get(1).signal);
        assertEquals(1, rise.get(1).region);
        assertEquals(UUID + ":1:2", rise.get(1).getKey());
    }

    @Test
    public void filterDropsRejectedEventsAndBluetoothOffIsReported() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        manager.setJBCPBeaconEventFilterAIDL(new JBCPBeaconEventFilterAIDL() {
            @Override
            public boolean filterBeaconEvent(BeaconEvent event) {
                return false;
            }
        });
        manager.start();
        scan(-59);
        // A rejection cannot be polled for, so the test sleeps a fixed 1.3 s and then expects no
        // target event.
        Thread.sleep(1300);
        assertEquals(0, targets.size());
        manager.stop();

        // With Bluetooth off, start is expected to report error code 1006 through the exception
        // callback.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        manager.start();
        waitFor(errors, 1);
        assertEquals(1006, errors.get(0).getCode());
    }

    private static BeaconEvent event(int signal, int region) {
        BeaconEvent event = new BeaconEvent(UUID, 1, 2);
        event.signal = signal;
        event.region = region;
        return event;
    }

    /**
     * Formats each event as signal/region separated by spaces, for example "1/1 2/1"; a null list
     * prints none, so no report reads differently from an empty one.
     */
    private static String steps(List<BeaconEvent> events) {
        if (events == null) {
            return "none";
        }
        StringBuilder text = new StringBuilder();
        for (BeaconEvent event : events) {
            text.append(event.signal).append('/').append(event.region).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * BeaconEventThread is a private inner class, so its constructor takes the owning manager as a
     * hidden first parameter; the thread is built but not started.
     */
    private Thread eventThread() throws Exception {
        Constructor<?> constructor = Class.forName(BeaconEventManager.class.getName() + "$BeaconEventThread")
                .getDeclaredConstructor(BeaconEventManager.class);
        constructor.setAccessible(true);
        return (Thread) constructor.newInstance(manager);
    }

    private Object timerTask() throws Exception {
        Thread thread = eventThread();
        // The timer task is a private field of the thread and is used here without the thread ever
        // running.
        Field taskField = thread.getClass().getDeclaredField("timerTask");
        taskField.setAccessible(true);
        return taskField.get(thread);
    }

    @Test
    public void stopBeforeTheEventThreadRunsLeavesNoThreadWaiting() throws Exception {
        Thread thread = eventThread();
        // Stops before start; the thread must then end within the 1 s join, so a stop issued
        // before run is not lost.
        Method stop = thread.getClass().getDeclaredMethod("stopBeaconEventThread");
        stop.setAccessible(true);
        stop.invoke(thread);
        thread.start();
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void nonTargetBeaconThatGoesQuietGetsANoSignalEventAndIsDropped() throws Exception {
        Object task = timerTask();
        Method effective = task.getClass().getDeclaredMethod("getEffectiveEvents");
        effective.setAccessible(true);
        // holdEventQueue maps a beacon key to the events held for it; the test seeds it directly
        // instead of scanning.
        Field queueField = BeaconEventManager.class.getDeclaredField("holdEventQueue");
        queueField.setAccessible(true);
        HashMap<String, ArrayList<BeaconEvent>> queue = (HashMap<String, ArrayList<BeaconEvent>>) queueField.get(manager);
        BeaconEvent seen = new BeaconEvent("OTHER", 1, 2);
        seen.power = -59;
        seen.rssi = -59;
        queue.put(seen.getKey(), new ArrayList<BeaconEvent>(Collections.singletonList(seen)));
        // One pass turns the held event into one non-target report.
        effective.invoke(task);
        assertEquals(1, others.size());

        // eleven seconds later
        seen.eventTime -= 11000;
        // lastEvents is shifted back too, so the manager sees 11 s of silence without any clock
        // change.
        for (BeaconEvent last : manager.lastEvents.values()) {
            last.eventTime -= 11000;
        }
        effective.invoke(task);
        assertEquals(2, others.size());
        // The report for a beacon gone quiet carries distance -1.
        assertEquals(-1, others.get(1).distance, 0);
        // After that report the beacon is forgotten in both the hold queue and lastEvents.
        assertTrue(queue.isEmpty() && manager.lastEvents.isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void checkEventRegionReportsEachLevelStep() throws Exception {
        Object task = timerTask();
        Method check = task.getClass().getDeclaredMethod("checkEventRegion", BeaconEvent.class);
        check.setAccessible(true);

        // A first sighting reports level 0 in region 1, whether the measured level is 3 here or 1
        // at the end.
        assertEquals("0/1", steps((List<BeaconEvent>) check.invoke(task, event(3, 1))));
        // The same reading again climbs 1, 2, 3, reporting each level reached with region 1.
        assertEquals("1/1 2/1 3/1", steps((List<BeaconEvent>) check.invoke(task, event(3, 1))));
        // No change in level gives no report, so null comes back.
        assertEquals("none", steps((List<BeaconEvent>) check.invoke(task, event(3, 1))));
        // Falling from 3 to 1 reports the levels left, 3 and 2, with region 2.
        assertEquals("3/2 2/2", steps((List<BeaconEvent>) check.invoke(task, event(1, 1))));
        // Rising from 1 to 2 reports just 2.
        assertEquals("2/1", steps((List<BeaconEvent>) check.invoke(task, event(2, 1))));
        // Signal -1 falls through 2, 1 and 0 and removes the beacon's entry from lastEvents.
        assertEquals("2/2 1/2 0/2", steps((List<BeaconEvent>) check.invoke(task, event(-1, 2))));
        assertNull(manager.lastEvents.get(UUID + ":1:2"));
        // With the entry gone, the beacon starts over at 0/1.
        assertEquals("0/1", steps((List<BeaconEvent>) check.invoke(task, event(1, 1))));
    }

    private static BeaconEvent measured(int power, int rssi) {
        BeaconEvent event = new BeaconEvent(UUID, 1, 2);
        event.power = power;
        event.rssi = rssi;
        // The same formula the scanner test expects; for example (-59, -71) gives 10^(12/20),
        // about 3.98.
        event.distance = Math.pow(10.0, (power - rssi) / 20.0);
        return event;
    }

    private BeaconEvent calculate(int type, ArrayList<BeaconEvent> events) throws Exception {
        Field field = BeaconEventManager.class.getDeclaredField("distanceCalculator");
        field.setAccessible(true);
        // distanceCalculator is an array indexed by calculation type, 0 to 4 in this test.
        Object calculator = ((Object[]) field.get(manager))[type];
        // calculate is declared on each calculator's superclass, not on the entry's own class, so
        // it is looked up there.
        Method calculate = calculator.getClass().getSuperclass().getDeclaredMethod("calculate", String.class, ArrayList.class);
        calculate.setAccessible(true);
        return (BeaconEvent) calculate.invoke(calculator, UUID + ":1:2", events);
    }

    @Test
    public void distanceStrategiesDiffer() throws Exception {
        // Powers -59, -59, -60, -90, -61 against rssi -59, -71, -65, -65, -65. Without the -90
        // reading the powers average -59.75, and the rssi still averages -65, because that
        // reading's rssi equals the mean; these are the numbers type 3 is expected to use.
        ArrayList<BeaconEvent> events = new ArrayList<BeaconEvent>();
        events.add(measured(-59, -59));
        events.add(measured(-59, -71));
        events.add(measured(-60, -65));
        events.add(measured(-90, -65));
        events.add(measured(-61, -65));
        // power and rssi averaged: (-65.8 + 65) / 20
        assertEquals(Math.pow(10, -0.8 / 20), calculate(0, events).distance, 1e-9);
        // Type 1 is the harmonic mean of the five distances, about 1, 3.98, 1.78, 0.056 and 1.58;
        // the 0.056 from power -90 dominates and pulls the result to about 0.25.
        double inverse = 0;
        for (BeaconEvent event : events) {
            inverse += 1 / event.distance;
        }
        assertEquals(5 / inverse, calculate(1, events).distance, 1e-9);
        // Type 2 takes the harmonic mean of the powers, about -64.05, against the -65 rssi mean,
        // giving about 1.12.
        double harmonicPower = 5 / (2 / -59.0 + 1 / -60.0 + 1 / -90.0 + 1 / -61.0);
        assertEquals(Math.pow(10, (harmonicPower + 65) / 20), calculate(2, events).distance, 1e-9);
        // the deviation band leaves out -90
        assertEquals(Math.pow(10, (-59.75 + 65) / 20), calculate(3, events).distance, 1e-9);
        // Type 4 is expected to give -60, the middle of the five powers once sorted; asked twice
        // with the same list, it must give the same answer.
        assertEquals(-60, calculate(4, events).power);
        assertEquals(-60, calculate(4, events).power);
    }
}
