/*
 * Decides which kinds of heartbeat are due for a given string by asking CipherCore twice with one
 * timestamp and folding both answers into a single HeartBeatResult. getComponent registers the
 * class with the component container, which supplies a Context and the set of HeartBeatConsumer
 * instances to createInstance. The private constructor hands CipherCore lookup to a LazyValue and
 * builds a one-thread executor for the package-level constructor.
 */
package app.heartbeat;

import android.content.Context;

import app.components.ComponentContainer;
import app.components.ComponentDefinition;
import app.components.ComponentDependency;
import app.components.LazyValue;

import app.provider.ValueProvider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartBeatController implements HeartBeatInfo {
    /**
     * Gives every thread the executor creates the fixed name from newThread.
     */
    private static final ThreadFactory threadFactory = runnable -> newThread(runnable);
    private ValueProvider<CipherCore> storage;

    private HeartBeatController(Context context, Set<HeartBeatConsumer> set) {
        // Core size 0, maximum 1 and an unbounded queue mean at most one worker runs queued tasks
        // in order. That worker ends after 30 idle seconds.
        this(new LazyValue(() -> createStorage(context)), set, new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory));
    }

    HeartBeatController(ValueProvider<CipherCore> runnable, Set<HeartBeatConsumer> set, Executor executor) {
        this.storage = runnable;
    }

    public static ComponentDefinition<HeartBeatInfo> getComponent() {
        return ComponentDefinition.builder(HeartBeatInfo.class).add(ComponentDependency.required(Context.class)).add(ComponentDependency.setOf(HeartBeatConsumer.class)).factory(stack -> createInstance(stack)).build();
    }

    private static HeartBeatInfo createInstance(ComponentContainer container) {
        return new HeartBeatController(container.get(Context.class), container.setOf(HeartBeatConsumer.class));
    }

    private static CipherCore createStorage(Context context) {
        return CipherCore.getInstance(context);
    }

    private static Thread newThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    @Override // app.heartbeat.HeartBeatInfo
    public HeartBeatInfo.HeartBeatResult checkHeartBeat(String str) {
        // Read once, so the SDK check and the global check below judge against the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        boolean isHeartBeatWithSdk = this.storage.get().shouldSendSdkHeartBeat(str, currentTimeMillis);
        boolean isHeartBeatSecurity = this.storage.get().shouldSendGlobalHeartBeat(currentTimeMillis);
        // Both due gives COMBINED; otherwise a due global check wins over SDK, and NONE results
        // when neither is due. For example, sdk true and global false yields SDK.
        return (isHeartBeatWithSdk && isHeartBeatSecurity) ? HeartBeatInfo.HeartBeatResult.COMBINED : isHeartBeatSecurity ? HeartBeatInfo.HeartBeatResult.GLOBAL : isHeartBeatWithSdk ? HeartBeatInfo.HeartBeatResult.SDK : HeartBeatInfo.HeartBeatResult.NONE;
    }
}
