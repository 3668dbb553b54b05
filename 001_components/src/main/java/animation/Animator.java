/*
 * Tracks one animation as time completed against a duration and reports each step to its listener
 * as a fraction of the duration. Ticks come from the XAnimationThread loop once register has been
 * called. That loop holds this object's monitor around each tick and end, as startAnimation does,
 * so a restart never interleaves with a tick. The thread field reads getInstance at construction,
 * so an XAnimationThread must exist before any Animator is made.
 */
package animation;

public class Animator {
    private final XAnimationThread thread = XAnimationThread.getInstance();
    private final AnimationListener listener;
    private float completion;
    private float duration;
    volatile boolean active;
    boolean continuous;

    public Animator(AnimationListener listener) {
        this.listener = listener;
        duration = completion = -1f;
        active = false;
        continuous = false;
    }

    public void register() {
        thread.register(this);
    }

    public void unregister() {
        thread.unregister(this);
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * When already running, progress keeps its proportion: a run of 200 with 50 done, restarted
     * with duration 400, gets completion 100 without retime (ratio 0.25) or 300 with retime (ratio
     * 0.75).
     */
    public synchronized void startAnimation(float duration, boolean retime) {
        if(active) {
            double ratio = retime ? (1f - 
                    (completion / this.duration)) : 
                    (completion / this.duration);
            this.duration = duration;
            completion = (float) (this.duration * ratio);
            active = true;
            listener.onAnimationBegin(this.duration);
            listener.onAnimationUpdate(completion / this.duration);
        } else {
            this.duration = duration;
            completion = 0f;
            active = true;
            listener.onAnimationBegin(duration);
            listener.onAnimationUpdate(completion / this.duration);
        }
    }
    
    public void startAnimation(float duration) {
        startAnimation(duration, true);
    }

    /**
     * Adds one tick's delta, in the same units as duration, and returns true only when a
     * non-continuous run reaches its end; the loop then calls onAnimationEnd.
     */
    boolean onAnimationUpdate(double delta) {
        completion += delta;
        if(completion < duration) {
            listener.onAnimationUpdate(completion / duration);
            return false;
        } else {
            completion = duration;
            listener.onAnimationUpdate(completion / duration);
            // A continuous run reports the end fraction once, then wraps to 0 and stays active.
            if(continuous) {
                completion = 0f;
                return false;
            }
            return true;
        }
    }

    void onAnimationEnd() {
        completion = duration = -1F;
        active = false;
        listener.onAnimationEnd();
    }
}
