package androidx.core.app;

/**
 * A JobIntentService whose work queue survives the SecurityException the system may throw when a
 * job's work is taken after its job was already stopped: that work is then treated as none left.
 * It lives in androidx.core.app to reach the package-private dequeueWork.
 */
public abstract class SynoSafeJobIntentService extends JobIntentService {
    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
