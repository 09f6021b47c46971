/*
 * A subscription holding a completion function, an optional delay and period, and its own Signal
 * created per instance. Each lifecycle callback emits onto that signal.
 */
package unnamed;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class TimerSubscription implements Subscription {
    public final Function1 onCompleteFunction;

    public final Integer delayValue;

    public final Long periodValue;

    public final Signal signal;

    /**
     * The three cached fields start out null and are not assigned anywhere in this class.
     */
    public volatile Disposable cachedSubscription;

    public volatile Long cachedTimestamp;

    public Job cachedJob;

    public TimerSubscription(Map map) {
        // Wraps the map in a MapFunction built with 29, leaving both delay and period null.
        this(new MapFunction(29, map), null, null);
    }

    public TimerSubscription(Function1 onCompleteFunction, Integer delayValue, Long periodValue) {
        this.onCompleteFunction = onCompleteFunction;
        this.delayValue = delayValue;
        this.periodValue = periodValue;
        this.signal = new Signal();
    }

    @Override
    public void onStart() {
        // onStart, onStop and onDispose each emit an identical SignalEvent built with 3 and no
        // payload, so the event alone does not tell listeners which callback fired.
        SignalEvent event = new SignalEvent(3, null);
        this.signal.emit(event);
    }

    @Override
    public void onStop() {
        SignalEvent event = new SignalEvent(3, null);
        this.signal.emit(event);
    }

    @Override
    public void onDispose() {
        SignalEvent event = new SignalEvent(3, null);
        this.signal.emit(event);
    }
}
