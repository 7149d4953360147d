/*
 * Turns raw BLE beacon sightings into stepwise proximity transitions per beacon. start() creates a
 * BleScanner and a thread whose timer runs BeaconEventAnalyzeTimerTask every
 * EVENTS_MEASUREMENT_INTERVAL ms. Each tick drains the scanner into holdEventQueue, keyed by
 * beacon, drops events that are too old or that the optional filter rejects, and reduces the rest
 * to one effective event with the selected distanceCalculator entry. For target beacons,
 * checkEventRegion compares that event with lastEvents and yields level-by-level steps for
 * onBeaconEventAreaChangeDetection. stop() sets managerIsStopping, which the tick and the scanner
 * listener check, then tears everything down.
 */
package com.galdelia.service;

import android.os.RemoteException;
import android.util.Log;

import com.galdelia.BleScannerException;
import com.galdelia.JBCPBeaconEventFilterAIDL;
import com.galdelia.JBCPException;
import com.galdelia.JBCPManager;
import com.galdelia.scanner.BleScanner;
import com.galdelia.util.Util;
import com.galdelia.util.UtilMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * The hook methods at the end are empty, so results leave this class only through overrides of
 * them or through the public lastEvents map. All analysis runs on the Timer thread set up by
 * start().
 */
public class BeaconEventManager {

    /**
     * Asked on every tick, through isTargetBeacon, whether a beacon's effective event goes through
     * checkEventRegion or is only stored.
     */
    private EventManager eventManager;

    // Event reception status
    public HashMap<String, BeaconEvent> lastEvents; 	// Final status of latest event

    /**
     * Maps a beacon key to the events received for it inside the measurement window.
     * moveReceivedEventsToHoldQueue fills it, getEffectiveEvents trims it and stop() clears it,
     * each under this map's own monitor. Apart from clear(), a key leaves the map only when
     * getEffectiveEvents declares its beacon lost.
     */
    private final HashMap<String, ArrayList<BeaconEvent>> holdEventQueue;	// Event holding container
    /**
     * Non-null from start() until stop(). start() tests it to tell whether the manager is already
     * running.
     */
    private BleScanner bleScanner;                  	// BLE Scanner object

    /**
     * Set true by stop() and false by start(). The scanner listener's needContinue, the timer task
     * and the loops inside a tick read it so that work can end part-way.
     */
    private boolean managerIsStopping;

    private static final String TAG = "BeaconEventManager";

    // BEACON signal level
    private static final String[] PROXIMITY_STRING = new String[]{"unknown", "far", "near", "immediate"};

    // Event related
    private static final int EVENT_BREAKOUT_TIME = 10000;
    /**
     * Width in ms of the sliding window. On each tick, events with eventTime before now minus 4000
     * ms are removed before the effective event is computed. The field is static and not final, so
     * a change applies to every instance.
     */
    protected static int EVENT_MEASUREMENT_TIME = 4000;
    /**
     * Period in ms of the fixed-delay timer that drives BeaconEventAnalyzeTimerTask.
     */
    public static final long EVENTS_MEASUREMENT_INTERVAL = 1000;
    public static final long EVENTS_MEASUREMENT_INTERVAL_APIL24 = 30000;
    public static final boolean SEQUENTIAL_EVENT = true;

    // Thread associated
    private BeaconEventThread beaconEventThread;    	// BEACON EVENT processing thread

    /**
     * Guards only the setter. getEffectiveEvents reads the filter field once per tick.
     */
    private Object lockBeaconEventFilterObject = new Object();
    /**
     * Optional remote filter. When it is null, every event inside the window is kept.
     */
    private JBCPBeaconEventFilterAIDL beaconEventFilterAIDL = null;


    /**
     * constructor
     *
     * @param eventManager EventManager
     */
    public BeaconEventManager(EventManager eventManager) {
        this.eventManager = eventManager;
        this.holdEventQueue = new HashMap<String, ArrayList<BeaconEvent>>();    // BEACON EVENT container, kept per beacon key for evaluation
        this.lastEvents = new HashMap<String, BeaconEvent>();
        // Nothing is created until start(). The null scanner is what lets start() build one.
        this.bleScanner = null;
        this.beaconEventThread = null;

        this.managerIsStopping = false;
    }

    public void setJBCPBeaconEventFilterAIDL(JBCPBeaconEventFilterAIDL beaconEventFilterAIDL) {
        synchronized (lockBeaconEventFilterObject) {
            this.beaconEventFilterAIDL = beaconEventFilterAIDL;
        }
    }

    /**
     * start
     */
    public void start() {
        Util.logD(TAG, "start()");
        // A running manager is left as it is, so a second call creates no second scanner or
        // thread.
        if (this.bleScanner != null) {
            return;
        }

        managerIsStopping = false;

        // start BLE Scanner
        this.lastEvents = new HashMap<String, BeaconEvent>();    // Hold last event status
        // The fresh lastEvents map set just above makes checkEventRegion treat every target beacon
        // of this run as first seen. The listener ties the scanner's life to managerIsStopping and
        // routes scanner errors to the manager's exception hook.
        this.bleScanner = BleScanner.createBleScanner(new BleScanner.ScanResultListener() {
            @Override
            public boolean needContinue() {
                return !managerIsStopping;
            }

            @Override
            public void catchException(BleScannerException e) {
                catchBeaconEventManagerException(e);
            }
        });
        // The scanner is started before the analysis thread. The first tick, which has zero delay,
        // drains whatever it holds by then.
        this.bleScanner.start();

        // BEACON EVENT Thread for processing start
        this.beaconEventThread = new BeaconEventThread();
        // The thread's run() schedules the timer and then blocks until stopBeaconEventThread wakes
        // it.
        this.beaconEventThread.start();
    }

    /**
     * stop
     */
    public void stop() {
        Util.logD(TAG, "stop()");

        // Set before anything is torn down, so a tick already running and the scanner's
        // needContinue see the stop first.
        managerIsStopping = true;

        if (this.bleScanner != null) {
            // Events still buffered in the scanner are discarded rather than analyzed.
            this.bleScanner.clearEvents();
            this.bleScanner.stop();
            this.bleScanner = null;
        }
        // The thread cancels its own timer. Both fields are nulled so that a later start() builds
        // new objects.
        if (this.beaconEventThread != null) {
            // BEACON EVENT Thread for processing stop
            this.beaconEventThread.stopBeaconEventThread();
            this.beaconEventThread = null;
        }
        // Taken under the map's monitor, so the clear cannot interleave with a tick that is moving
        // or evaluating events. It waits until such a tick has left the map.
        synchronized (this.holdEventQueue) {
            this.holdEventQueue.clear();
        }
    }


    /**
     * distance ⇒　level conversion process method
     *
     * @param distance: distance
     * @return level
     */
    public static int distanceToProximity(double distance) {
        // Bands are tested from nearest to farthest, so a distance gets the first band whose upper
        // limit it does not exceed: 3 for immediate, 2 for near, 1 for far, and 0 beyond
        // DISTANCE_FAR. These values index PROXIMITY_STRING and are the signal levels that
        // checkEventRegion steps through.
        if (distance <= JBCPManager.DISTANCE_IMMEDIATE) {
            return 3;
        } else if (distance <= JBCPManager.DISTANCE_NEAR) {
            return 2;
        } else if (distance <= JBCPManager.DISTANCE_FAR) {
            return 1;
        }
        return 0;
    }

    /**
     * get level text
     *
     * @param proximity proximity
     * @return level text
     */
    private String getProximityText(int proximity) {
        // Negative levels, such as the -1 given to a lost beacon, map to "unknown", the same text
        // as level 0.
        if (proximity < 0) {
            return "unknown";
        } else {
            return PROXIMITY_STRING[proximity];
        }
    }

    /**
     * Thread that holds the reception status and analyzes BEACON EVENT at a fixed interval
     */
    private class BeaconEventThread extends Thread {
        /**
         * Holds a single permit taken with tryAcquire, so a tick that finds it held skips its work
         * instead of waiting.
         */
        private Semaphore semaphore;                    	// Semaphore for condition confirmation
        /**
         * Created once per thread object. A TimerTask can be scheduled only once, so each start()
         * needs a new BeaconEventThread.
         */
        private BeaconEventAnalyzeTimerTask timerTask;  	// BEACON event acquisition process task

        /**
         * Guards timer and stopped. run() also waits on this object.
         */
        private final Object lockObject;
        private Timer timer = null;
        /**
         * Lets a stop that comes before run() take effect: run() then returns without creating a
         * timer.
         */
        private boolean stopped = false;

        /**
         * Constructor
         */
        public BeaconEventThread() {
            this.semaphore = new Semaphore(1, false);
            this.timerTask = new BeaconEventAnalyzeTimerTask();
            this.lockObject = new Object();
        }

        /**
         * run
         */
        @Override
        public void run() {
            // The timer thread does the work. This thread only blocks until stopBeaconEventThread
            // notifies it. Under the lock, so a stop that came before this point starts no timer.
            synchronized (lockObject) {
                if (stopped) {
                    return;
                }
                // schedule(task, 0, period) runs the task at once and then with a fixed delay of
                // EVENTS_MEASUREMENT_INTERVAL ms between runs, all on the Timer's single thread.
                this.timer = new Timer();
                this.timer.schedule(this.timerTask, 0, EVENTS_MEASUREMENT_INTERVAL);
                try {
                    // wait() releases lockObject, which is what lets stopBeaconEventThread enter
                    // and call notify.
                    lockObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * stop
         */
        private void stopBeaconEventThread() {
            synchronized (lockObject) {
                stopped = true;
                if (this.timer != null) {
                    // cancel prevents future ticks but does not interrupt one already running.
                    // Such a tick ends early through the managerIsStopping checks.
                    timer.cancel();
                    this.timer = null;
                }
                lockObject.notify();
            }
        }

        /**
         * BEACON event acquisition process task
         * Moves the BEACON events acquired by the BLE Scanner into the holding containers and evaluates them
         */
        private class BeaconEventAnalyzeTimerTask extends TimerTask {

            @Override
            public void run() {
                // A tick that fires after stop() has begun does nothing.
                if (managerIsStopping) {
                    return;
                }
                // Skip this timer tick if the previous one is still running
                if (BeaconEventThread.this.semaphore.tryAcquire()) {

                    // Move events held by BLE Scanner to containers
                    this.moveReceivedEventsToHoldQueue();

                    // Acquire BEACON event to be finalized from the containers
                    synchronized (holdEventQueue) {
                        // The queue's monitor is held for the whole evaluation, including the
                        // per-key sleeps, so stop() clearing the queue waits for this pass to
                        // finish.
                        this.getEffectiveEvents();
                    }

                    // release semaphore
                    BeaconEventThread.this.semaphore.release();
                }
            }

            /**
             * move the events held by BLE Scanner to containers
             */
            private void moveReceivedEventsToHoldQueue() {
                // events is only a cursor to each key's list. scanResult holds this tick's drained
                // batch.
                ArrayList<BeaconEvent> scanResult = new ArrayList<BeaconEvent>();
                ArrayList<BeaconEvent> events = new ArrayList<BeaconEvent>();
                // Read once, because stop() may clear the field on another thread.
                BleScanner scanner = bleScanner;
                if (scanner != null) {
                    // Move the events held by BLE Scanner to containers.
                    // At this point in time the events have been removed from BLE Scanner
                    scanResult.addAll(scanner.clearAndGetEvents());

                    synchronized (holdEventQueue) {
                        for (int i = 0; i < scanResult.size(); i++) {
                            // Checked per event, so a stop during a large batch empties the queue
                            // and returns at once.
                            if (managerIsStopping) {
                                holdEventQueue.clear();
                                return;
                            }
                            BeaconEvent event = scanResult.get(i);
                            String key = event.getKey();
                            events = holdEventQueue.get(key);
                            // The first event seen for a key creates that key's list.
                            if (events == null) {
                                events = new ArrayList<BeaconEvent>();
                                holdEventQueue.put(key, events);
                            }
                            events.add(event);
                        }
                    }
                } else {
                    // With no scanner, each tick reports the BLUETOOTH_LE_NOT_ENABLED message
                    // through the exception hook and moves nothing.
                    Log.e(TAG, "bleScanner is null");
                    catchBeaconEventManagerException(
                            new BleScannerException(1006,
                                    UtilMessage.BLUETOOTH_LE_NOT_ENABLED.getString()));
                }
            }

            /**
             * BEACON EVENT Get an effective EVENT for the container
             */
            private void getEffectiveEvents() {

                // No beacon keys, so there is nothing to evaluate.
                if (holdEventQueue.isEmpty()) {
                    return;
                }
                // A stop in progress empties the queue instead of evaluating it.
                if (managerIsStopping) {
                    holdEventQueue.clear();
                    return;
                }

                Util.logD(TAG, "getEffectiveEvents()");
                // One timestamp for the whole pass, so every key is judged against the same window
                // and breakout limits.
                long currentTime = new Date().getTime();
                ArrayList<BeaconEvent> events;
                Iterator<String> keyIte = holdEventQueue.keySet().iterator();
                String key;
                // Read once, because the setter may replace it on another thread.
                JBCPBeaconEventFilterAIDL filter = beaconEventFilterAIDL;

                // Spreads the keys over about 500 ms. With 4 keys, each key is followed by a 500 /
                // 4 = 125 ms sleep. With one key there is no sleep, and with more than 500 keys
                // the integer division gives 0, so there are no sleeps either.
                long toNextInterval = holdEventQueue.size() <= 1 ? 0 : 500 / holdEventQueue.size();
                while (keyIte.hasNext()) {
                    // Returns without clearing. stop() clears the queue itself once this pass
                    // releases the lock.
                    if (managerIsStopping) {
                        return;
                    }
                    key = keyIte.next();
                    events = holdEventQueue.get(key);
                    Iterator<BeaconEvent> ite = events.iterator();
                    while (ite.hasNext()) {
                        BeaconEvent targetEvent = ite.next();

                        // Age is checked first, so the filter is called only on events still
                        // inside the window. Kept events stay in the queue, so the same event is
                        // offered to the filter again on later ticks until it ages out.
                        if (targetEvent.eventTime < (currentTime - EVENT_MEASUREMENT_TIME)) {
                            // Clear events out of the targets
                            ite.remove();
                        } else {
                            // A false result from filterBeaconEvent drops the event. A
                            // RemoteException only logs, and the event is kept.
                            if (filter != null) {
                                try {
                                    if (!filter.filterBeaconEvent(targetEvent)) {
                                        // Clear events out of the targets
                                        ite.remove();
                                    }
                                } catch (RemoteException e) {
                                    Log.e(TAG, "filterBeaconEvent call failure", e);
                                }
                            }
                        }
                    }

                    BeaconEvent effectiveEvent = null;
                    ArrayList<BeaconEvent> result = null;

                    // Counted after trimming. Zero means nothing fresh is left for this beacon.
                    int eventCount = events.size();
                    DecimalFormat d = null;
                    if (eventCount > 0) {
                        // The calculator is chosen by JBCPManager.DISTANCE_CALCULATION_TYPE. Every
                        // entry except the median one builds a new event with region 1 and a
                        // signal derived from its distance.
                        effectiveEvent = distanceCalculator[JBCPManager.DISTANCE_CALCULATION_TYPE].calculate(key, events);

                        // Used only to print the distance with exactly two fraction digits in the
                        // log.
                        d = new DecimalFormat();
                        d.setMaximumFractionDigits(2);
                        d.setMinimumFractionDigits(2);
                        Util.logV(TAG, "beacon event:" + key
                                + " event count:" + eventCount
                                + " distance=" + d.format(effectiveEvent.distance)
                                + ",signal=" + getProximityText(effectiveEvent.signal));
                        // Only target beacons go through checkEventRegion. A non-target beacon's
                        // event is kept in lastEvents as is, so that its going quiet is noticed.
                        if (eventManager.isTargetBeacon(key)) {
                            // The hook sees the event with its measured signal and region 1,
                            // before checkEventRegion rewrites them.
                            onTargetBeaconEventDetection(effectiveEvent);
                            result = checkEventRegion(effectiveEvent);
                        } else {
                            onNonTargetBeaconEventDetection(effectiveEvent);
                            // Stored as measured, so that the lost-beacon branch below can compare
                            // its eventTime with EVENT_BREAKOUT_TIME.
                            lastEvents.put(key, effectiveEvent);
                        }
                    } else if (eventCount <= 0) {
                        // With no fresh events, the beacon is declared lost only if a stored last
                        // event exists and is older than EVENT_BREAKOUT_TIME (10000 ms). Otherwise
                        // the empty list stays and the key is checked again on the next tick.
                        effectiveEvent = lastEvents.get(key);
                        if (effectiveEvent != null
                                && effectiveEvent.eventTime < (currentTime - EVENT_BREAKOUT_TIME)) {
                            Util.logV(TAG, "beacon event:" + key + " distance=???" + ",signal=nosignal");
                            // The loss is a new event with distance -1, region 2 and signal 0,
                            // carrying the last known GPS position.
                            effectiveEvent = new BeaconEvent(key);
                            effectiveEvent.distance = -1;
                            effectiveEvent.region = 2;
                            effectiveEvent.signal = 0;
                            effectiveEvent.gpsLatitude = lastEvents.get(key).gpsLatitude;
                            effectiveEvent.gpsLongitude = lastEvents.get(key).gpsLongitude;
                            if (eventManager.isTargetBeacon(key)) {
                                onTargetBeaconEventDetection(effectiveEvent);
                                // The target hook sees signal 0. checkEventRegion then gets -1,
                                // which makes it emit the steps down to signal 0 and drop the key
                                // from lastEvents.
                                effectiveEvent.signal = -1;
                                result = checkEventRegion(effectiveEvent);
                            } else {
                                onNonTargetBeaconEventDetection(effectiveEvent);
                                // A lost non-target beacon is simply forgotten.
                                lastEvents.remove(key);
                            }
                            // Removed through the key iterator so that the ongoing keySet
                            // iteration stays valid. The key is added again when the beacon is
                            // next received.
                            keyIte.remove();
                        }
                    }

                    // Transitions are reported only when checkEventRegion produced some and no
                    // stop has begun.
                    if (result != null && !managerIsStopping) {
                        onBeaconEventAreaChangeDetection(result);
                    }

                    // Sleeping here also delays the next key and keeps the queue locked for the
                    // length of the sleep.
                    if (toNextInterval != 0) {
                        try {
                            Thread.sleep(toNextInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            /**
             * Compares event, whose signal is a measured level from 0 to 3 or -1 for a lost
             * beacon, with the stored state for its key. It returns the transitions between them
             * one level at a time, or null when nothing changed. Region 1 marks steps taken while
             * the level rises, region 2 steps while it falls. The event itself is modified and,
             * unless the beacon was lost, stored as the new state.
             */
            public ArrayList<BeaconEvent> checkEventRegion(BeaconEvent event) {
                if (event == null) {
                    return null;
                }
                BeaconEvent copiedEvent;
                ArrayList<BeaconEvent> result = new ArrayList<BeaconEvent>();
                String key = event.getKey();
                BeaconEvent lastEvent = lastEvents.get(key);
                // A first sighting of a target is reported once as signal 0, region 1, whatever
                // was measured, and stored. The next measurement then steps up from there: a
                // measured 3 yields (1,1), (2,1) and (3,1).
                if (lastEvent == null) {
                    event.signal = 0;
                    event.region = 1;
                    lastEvents.put(key, event);
                    result.add(event);
                    return result;
                }

                // The stored pair is turned into a level. A rising entry (region 1) is at its
                // signal, and a falling entry (region 2) sits one below it, because a falling step
                // labeled s means level s was left. For example, stored signal 2 with region 2
                // gives state 1, so a new measurement of 1 is no change.
                int state;
                if (lastEvent.region == 1) {
                    state = lastEvent.signal;
                } else {
                    state = lastEvent.signal - 1;
                }
                // Falling moves emit one region-2 event per level passed, labeled with the level
                // being left. For example, 3 -> 1 emits (3,2) and then (2,2), and the stored (2,2)
                // reads back as state 1.
                if (state == 3) {
                    switch (event.signal) {
                        // A lost beacon emits every step down to (0,2). Setting event to null then
                        // removes the key from lastEvents.
                        case -1:
                            // 3 -> -1
                            copiedEvent = event.copy();
                            copiedEvent.signal = 3;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            copiedEvent = event.copy();
                            copiedEvent.signal = 2;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            copiedEvent = event.copy();
                            copiedEvent.signal = 1;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            event.signal = 0;
                            event.region = 2;
                            result.add(event);
                            event = null;
                            break;
                        case 0:
                            // 3 -> 0
                            copiedEvent = event.copy();
                            copiedEvent.signal = 3;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            copiedEvent = event.copy();
                            copiedEvent.signal = 2;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            event.signal = 1;
                            event.region = 2;
                            result.add(event);
                            break;
                        case 1:
                            // 3 -> 1
                            copiedEvent = event.copy();
                            copiedEvent.signal = 3;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            event.signal = 2;
                            event.region = 2;
                            result.add(event);
                            break;
                        case 2:
                            // 3 -> 2
                            event.signal = 3;
                            event.region = 2;
                            result.add(event);
                            break;
                        // Same level: nothing is emitted, and the new event is stored with the old
                        // signal and region, so the state is unchanged.
                        case 3:
                            // 3 -> 3
                            event.signal = lastEvent.signal;
                            event.region = lastEvent.region;
                            break;
                        default:
                            // Any other signal leaves no defined state, so the key is dropped and
                            // a later event counts as a first sighting.
                            event = null;
                    }
                } else if (state == 2) {
                    switch (event.signal) {
                        case -1:
                            // 2 -> -1
                            copiedEvent = event.copy();
                            copiedEvent.signal = 2;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            copiedEvent = event.copy();
                            copiedEvent.signal = 1;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            event.signal = 0;
                            event.region = 2;
                            result.add(event);
                            event = null;
                            break;
                        case 0:
                            // 2 -> 0
                            copiedEvent = event.copy();
                            copiedEvent.signal = 2;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            event.signal = 1;
                            event.region = 2;
                            result.add(event);
                            break;
                        case 1:
                            // 2 -> 1
                            event.signal = 2;
                            event.region = 2;
                            result.add(event);
                            break;
                        case 2:
                            // 2 -> 2
                            event.signal = lastEvent.signal;
                            event.region = lastEvent.region;
                            break;
                        // Rising moves emit region-1 events labeled with the level reached: 2 -> 3
                        // emits just (3,1).
                        case 3:
                            // 2 -> 3
                            event.signal = 3;
                            event.region = 1;
                            result.add(event);
                            break;
                        default:
                            event = null;
                    }
                } else if (state == 1) {
                    switch (event.signal) {
                        case -1:
                            // 1 -> -1
                            copiedEvent = event.copy();
                            copiedEvent.signal = 1;
                            copiedEvent.region = 2;
                            result.add(copiedEvent);
                            event.signal = 0;
                            event.region = 2;
                            result.add(event);
                            event = null;
                            break;
                        case 0:
                            // 1 -> 0
                            event.signal = 1;
                            event.region = 2;
                            result.add(event);
                            break;
                        case 1:
                            // 1 -> 1
                            event.signal = lastEvent.signal;
                            event.region = lastEvent.region;
                            break;
                        case 2:
                            // 1 -> 2
                            event.signal = 2;
                            event.region = 1;
                            result.add(event);
                            break;
                        case 3:
                            // 1 -> 3
                            copiedEvent = event.copy();
                            copiedEvent.signal = 2;
                            copiedEvent.region = 1;
                            result.add(copiedEvent);
                            event.signal = 3;
                            event.region = 1;
                            result.add(event);
                            break;
                        default:
                            event = null;
                    }
                } else if (state == 0) {
                    switch (event.signal) {
                        case -1:
                            // 0 -> -1
                            event.signal = 0;
                            event.region = 2;
                            result.add(event);
                            event = null;
                            break;
                        case 0:
                            // 0 -> 0
                            event.signal = lastEvent.signal;
                            event.region = lastEvent.region;
                            break;
                        case 1:
                            // 0 -> 1
                            event.signal = 1;
                            event.region = 1;
                            result.add(event);
                            break;
                        case 2:
                            // 0 -> 2
                            copiedEvent = event.copy();
                            copiedEvent.signal = 1;
                            copiedEvent.region = 1;
                            result.add(copiedEvent);
                            event.signal = 2;
                            event.region = 1;
                            result.add(event);
                            break;
                        case 3:
                            // 0 -> 3
                            copiedEvent = event.copy();
                            copiedEvent.signal = 1;
                            copiedEvent.region = 1;
                            result.add(copiedEvent);
                            copiedEvent = event.copy();
                            copiedEvent.signal = 2;
                            copiedEvent.region = 1;
                            result.add(copiedEvent);
                            event.signal = 3;
                            event.region = 1;
                            result.add(event);
                            break;
                        default:
                            event = null;
                    }
                } else {
                    // A stored pair that gives a state outside 0 to 3, such as signal 0 with
                    // region 2, removes the key without emitting anything.
                    event = null;
                }
                // Either the new state replaces the old one, or, for a lost or undefined case, the
                // key is forgotten.
                if (event != null) {
                    lastEvents.put(key, event);
                } else {
                    lastEvents.remove(key);
                }
                // An empty list becomes null, which getEffectiveEvents reads as no transition.
                return result.size() == 0 ? null : result;
            }

        }

    }

    /**
     * Indexed by JBCPManager.DISTANCE_CALCULATION_TYPE, so the order of the entries is what that
     * setting selects. Each entry receives the beacon key and a non-empty list of in-window
     * events. Every entry except the median one takes its GPS fields from the last event in the
     * list that has both coordinates.
     */
    private DistanceCalculator[] distanceCalculator = {
            // average of power + distance calculation
            new DistanceCalculator() {
                @Override
                BeaconEvent calculate(String key, ArrayList<BeaconEvent> events) {
                    double effectivePower = 0;
                    double effectiveRssi = 0;
                    int eventCount = events.size();
                    Double gpsLatitude = null;
                    Double gpsLongitude = null;
                    for (BeaconEvent event : events) {
                        effectivePower += event.power;
                        effectiveRssi += event.rssi;

                        if (event.gpsLatitude != null && event.gpsLongitude != null) {
                            gpsLatitude = event.gpsLatitude;
                            gpsLongitude = event.gpsLongitude;
                        }
                    }
                    effectivePower = effectivePower / eventCount;
                    effectiveRssi = effectiveRssi / eventCount;

                    BeaconEvent effectiveEvent = new BeaconEvent(key);
                    // Distance comes from the mean power and mean rssi. For example, power -59 and
                    // rssi -79 give 10^((-59 + 79) / 20) = 10^1 = 10.
                    effectiveEvent.distance = Math.pow(10.0, (effectivePower - effectiveRssi) / 20.0);
                    effectiveEvent.region = 1;
                    effectiveEvent.signal = distanceToProximity(effectiveEvent.distance);
                    // The means are truncated toward zero when stored as int: -59.5 becomes -59.
                    effectiveEvent.power = (int) effectivePower;
                    effectiveEvent.rssi = (int) effectiveRssi;
                    effectiveEvent.gpsLatitude = gpsLatitude;
                    effectiveEvent.gpsLongitude = gpsLongitude;

                    return effectiveEvent;
                }
            },
            // distance average ⇒ power calculation
            new DistanceCalculator() {
                @Override
                BeaconEvent calculate(String key, ArrayList<BeaconEvent> events) {
                    double totalDistanceInverse = 0;
                    double effectiveRssi = 0;
                    int eventCount = events.size();
                    Double gpsLatitude = null;
                    Double gpsLongitude = null;
                    for (BeaconEvent event : events) {
                        // Builds the harmonic mean of the per-event distances. Distances 1 and 3
                        // give 2 / (1 + 1/3) = 1.5.
                        totalDistanceInverse += 1.0 / event.distance;
                        effectiveRssi += event.rssi;

                        if (event.gpsLatitude != null && event.gpsLongitude != null) {
                            gpsLatitude = event.gpsLatitude;
                            gpsLongitude = event.gpsLongitude;
                        }
                    }
                    effectiveRssi = effectiveRssi / eventCount;
                    BeaconEvent effectiveEvent = new BeaconEvent(key);
                    effectiveEvent.distance = events.size() / totalDistanceInverse;
                    effectiveEvent.region = 1;
                    effectiveEvent.signal = distanceToProximity(effectiveEvent.distance);
                    effectiveEvent.rssi = (int) effectiveRssi;
                    // Power inverts the distance formula. Rssi -79 and distance 10 give -79 + 20 *
                    // 1 = -59.
                    effectiveEvent.power = (int) (effectiveRssi + 20.0 * Math.log10(effectiveEvent.distance));
                    effectiveEvent.gpsLatitude = gpsLatitude;
                    effectiveEvent.gpsLongitude = gpsLongitude;

                    return effectiveEvent;
                }

            },
            // The power is calculated using Harmonic average. The distance is calculated from power and rssi.
            new DistanceCalculator() {
                @Override
                BeaconEvent calculate(String key, ArrayList<BeaconEvent> events) {
                    double totalPowerInverse = 0;
                    double effectiveRssi = 0;
                    int eventCount = events.size();
                    Double gpsLatitude = null;
                    Double gpsLongitude = null;
                    for (BeaconEvent event : events) {
                        // Builds the harmonic mean of power. Powers -60 and -40 give 2 / (-1/60 -
                        // 1/40) = -48, and the distance then follows from it and the mean rssi as
                        // in the first entry.
                        totalPowerInverse += 1.0 / event.power;
                        effectiveRssi += event.rssi;

                        if (event.gpsLatitude != null && event.gpsLongitude != null) {
                            gpsLatitude = event.gpsLatitude;
                            gpsLongitude = event.gpsLongitude;
                        }
                    }
                    double effectivePower = eventCount / totalPowerInverse;
                    effectiveRssi = effectiveRssi / eventCount;

                    BeaconEvent effectiveEvent = new BeaconEvent(key);
                    effectiveEvent.distance = Math.pow(10.0, (effectivePower - effectiveRssi) / 20.0);
                    effectiveEvent.region = 1;
                    effectiveEvent.signal = distanceToProximity(effectiveEvent.distance);
                    effectiveEvent.power = (int) effectivePower;
                    effectiveEvent.rssi = (int) effectiveRssi;
                    effectiveEvent.gpsLatitude = gpsLatitude;
                    effectiveEvent.gpsLongitude = gpsLongitude;

                    return effectiveEvent;
                }
            },
            // The power is calculated eliminating large deviation values from power average. The distance is calculated from power and rssi.
            new DistanceCalculator() {
                @Override
                BeaconEvent calculate(String key, ArrayList<BeaconEvent> events) {
                    double totalPower = 0;
                    double totalRssi = 0;
                    int eventCount = events.size();
                    Double gpsLatitude = null;
                    Double gpsLongitude = null;
                    for (BeaconEvent event : events) {
                        totalPower += event.power;
                        totalRssi += event.rssi;

                        if (event.gpsLatitude != null && event.gpsLongitude != null) {
                            gpsLatitude = event.gpsLatitude;
                            gpsLongitude = event.gpsLongitude;
                        }
                    }
                    double effectivePower = 0;
                    double effectiveRssi = totalRssi / eventCount;
                    double averagePower = totalPower / eventCount;
                    double total = 0;
                    for (BeaconEvent event : events) {
                        double diff = event.power - averagePower;
                        total = total + (diff * diff);
                    }
                    // Population standard deviation of power. For example, powers -60, -60, -60
                    // and -40 have mean -55 and sd sqrt(300 / 4) ≈ 8.66. At offset 1 the range is
                    // about -63.66 to -46.34, which keeps the three -60 events, so effectivePower
                    // is -60.
                    double sd = Math.sqrt(total / eventCount);
                    // Widen the accepted range one standard deviation at a time until some events fall inside it
                    for (int offset = 1; offset <= 6; offset++) {
                        effectivePower = 0;
                        int chkCount = 0;
                        for (BeaconEvent event : events) {
                            if (event.power <= averagePower + sd * offset
                                    && event.power >= averagePower - sd * offset) {
                                chkCount++;
                                effectivePower = effectivePower + event.power;
                            }
                        }
                        // From here on, eventCount is the number of events kept at the last offset
                        // tried, which is the divisor below.
                        eventCount = chkCount;
                        if (chkCount > 0) {
                            break;
                        }
                    }
                    // Returns null when no offset up to 6 keeps any event.
                    if (eventCount == 0) {
                        return null;
                    }
                    effectivePower = effectivePower / eventCount;

                    BeaconEvent effectiveEvent = new BeaconEvent(key);
                    effectiveEvent.distance = Math.pow(10.0, (effectivePower - effectiveRssi) / 20.0);
                    effectiveEvent.region = 1;
                    effectiveEvent.signal = distanceToProximity(effectiveEvent.distance);
                    effectiveEvent.power = (int) effectivePower;
                    effectiveEvent.rssi = (int) effectiveRssi;
                    effectiveEvent.gpsLatitude = gpsLatitude;
                    effectiveEvent.gpsLongitude = gpsLongitude;

                    return effectiveEvent;
                }
            },
            // The power is calculated using median. The distance is calculated from power and rssi.
            new DistanceCalculator() {
                @Override
                BeaconEvent calculate(String key, ArrayList<BeaconEvent> events) {
                    // Picks by power the event of rank size / 2, counting 0 as the lowest; for 4
                    // events that is rank 2, the upper of the two middle ones. It returns a copy
                    // of that received event as it is, without recomputing distance, signal or
                    // region.
                    BeaconEvent medianEvent = selectMedian(events, events.size() / 2);
                    return medianEvent.copy();
                }

                // Selection of the event of rank half (0 = lowest power) by partition around the
                // event at position half. Events equal in power to the pivot go to neither side.
                // The search recurses into the side that holds that rank, with the rank within it.
                private BeaconEvent selectMedian(ArrayList<BeaconEvent> events, int half) {
                    // Trace for powers -50, -70, -60 with half 1: the pivot -70 has no lower
                    // events and two higher ones. highEvents.size() equals 3 - 1, so the answer is
                    // the lowest of them, -60.
                    BeaconEvent medianEvent = events.get(half);
                    ArrayList<BeaconEvent> lowEvents = new ArrayList<BeaconEvent>();
                    ArrayList<BeaconEvent> highEvents = new ArrayList<BeaconEvent>();
                    BeaconEvent lowestHighEvent = null;
                    BeaconEvent highestLowEvent = null;
                    for (BeaconEvent event : events) {
                        if (event.power < medianEvent.power) {
                            lowEvents.add(event);
                            if (highestLowEvent == null
                                    || event.power > highestLowEvent.power) {
                                highestLowEvent = event;
                            }
                        } else if (event.power > medianEvent.power) {
                            highEvents.add(event);
                            if (lowestHighEvent == null
                                    || event.power < lowestHighEvent.power) {
                                lowestHighEvent = event;
                            }
                        }
                    }
                    // If exactly half + 1 events are lower, rank half is the highest of them. If
                    // exactly size - half events are higher, ranks half and up are all higher, so
                    // rank half is the lowest of them. When no branch applies, the pivot is
                    // returned.
                    if (lowEvents.size() == half + 1) {
                        medianEvent = highestLowEvent;
                    } else if (highEvents.size() == events.size() - half) {
                        medianEvent = lowestHighEvent;
                    } else if (lowEvents.size() > half + 1) {
                        highEvents.clear();
                        medianEvent = selectMedian(lowEvents, half);
                    } else if (highEvents.size() > events.size() - half) {
                        lowEvents.clear();
                        // Ranks in highEvents start after the size - highEvents.size() events that
                        // are not in it, so the rank is shifted down by that count.
                        medianEvent = selectMedian(highEvents, half - (events.size() - highEvents.size()));
                    }
                    return medianEvent;
                }
            },
            // average of power + rssi ⇒　distance average calculation
            new DistanceCalculator() {
                @Override
                BeaconEvent calculate(String key, ArrayList<BeaconEvent> events) {
                    double effectivePower = 0;
                    double effectiveRssi = 0;
                    double totalDistance = 0;
                    int eventCount = events.size();
                    Double gpsLatitude = null;
                    Double gpsLongitude = null;
                    for (BeaconEvent event : events) {
                        effectivePower += event.power;
                        effectiveRssi += event.rssi;
                        totalDistance += event.distance;

                        if (event.gpsLatitude != null && event.gpsLongitude != null) {
                            gpsLatitude = event.gpsLatitude;
                            gpsLongitude = event.gpsLongitude;
                        }
                    }
                    effectivePower = effectivePower / eventCount;
                    effectiveRssi = effectiveRssi / eventCount;
                    // The distance is the plain mean of the per-event distances. Power and rssi
                    // are only averaged to fill the output fields.
                    totalDistance = totalDistance / eventCount;
                    BeaconEvent effectiveEvent = new BeaconEvent(key);
                    effectiveEvent.distance = totalDistance;
                    effectiveEvent.region = 1;
                    effectiveEvent.signal = distanceToProximity(effectiveEvent.distance);
                    effectiveEvent.power = (int) effectivePower;
                    effectiveEvent.rssi = (int) effectiveRssi;
                    effectiveEvent.gpsLongitude = gpsLongitude;
                    effectiveEvent.gpsLatitude = gpsLatitude;

                    return effectiveEvent;
                }
            },
    };

    /**
     * Base type whose calculate returns null. Each array entry above overrides it.
     */
    private class DistanceCalculator {
        BeaconEvent calculate(String key, ArrayList<BeaconEvent> events) {
            return null;
        }
    }

    /**
     * Hook: does nothing here. It receives each measured event for a beacon that
     * eventManager.isTargetBeacon rejects.
     */
    public void onNonTargetBeaconEventDetection(BeaconEvent event) {
        // when non-target EVENT is detected
        return;
    }

    /**
     * Receives each target beacon's effective event before checkEventRegion. For a lost target,
     * its signal is 0 and its distance -1.
     */
    public void onTargetBeaconEventDetection(BeaconEvent event) {
        // when target EVENT is detected
        return;
    }

    /**
     * Receives the ordered steps from one checkEventRegion call. The list is never empty, because
     * getEffectiveEvents passes only non-null results.
     */
    public void onBeaconEventAreaChangeDetection(ArrayList<BeaconEvent> event) {
        // event region transferring
        return;
    }

    // exception handling
    public void catchBeaconEventManagerException(JBCPException e) {
        // Called from the scanner listener's catchException and when a tick finds no scanner.
        return;
    }


}
