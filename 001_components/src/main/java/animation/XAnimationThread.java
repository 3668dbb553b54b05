package animation;

import java.util.ArrayList;

public class XAnimationThread {
    private static XAnimationThread instance;
    
    private final ArrayList<Animator> objects;
    private final double animationTime;
    private double counter;
    private volatile Thread thread;
    
    /**
     * Only the first instance constructed becomes the shared one. Later instances run on their own
     * but getInstance never returns them.
     */
    public XAnimationThread(double animationTime) {
        if(instance == null)
            instance = this;
        objects = new ArrayList<Animator>(8);
        this.animationTime = animationTime;
        thread = null;
    }
    
    public static XAnimationThread getInstance() {
        return instance;
    }

    public void start() {
        if(thread == null) {
            thread = 
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loop();
                        }
                    }, "XAnimationThread");
            thread.start();
        }
    }
    
    /**
     * Blocks until loop() exits and clears the thread field.
     */
    public void stop() {
        if(thread != null) {
            thread.interrupt();
            while(thread != null)
                Thread.yield();
        }
    }
    
    public boolean isRunning() {
        return thread != null;
    }
    
    private void loop() {
        System.out.println("Animation thread starting");
        try {
            long last, current;
            double sub;
            last = System.nanoTime();
            do {
                Thread.sleep(4);
                current = System.nanoTime();
                // If nanoTime goes backwards, the tick is reset to zero length rather than made
                // negative.
                if(current < last) {
                    last = current;
                    System.out.println("Animation thread rollover");
                }
                // Distance from last animation threshold in milliseconds.
                sub = (current - last) / 1000 / 1000.0;
                // Convert distance to ratio where the interval between animations is zero to 1.
                counter = sub / animationTime;
                // Record current animation threshold
                last = current;
                // Decrement ratio to within the defined range
                while(counter >= 1.0)
                    counter--;
                // This lock is shared with register and unregister. Animators must not be
                // registered or unregistered from these callbacks, because the list is being
                // iterated. Each tick and its end hold the Animator's monitor, which startAnimation
                // also takes, so a restart lands wholly before or after them.
                synchronized(objects) {
                    for(Animator s : objects) {
                        synchronized(s) {
                            if(s.active) {
                                if(s.onAnimationUpdate(counter))
                                    s.onAnimationEnd();
                            }
                        }
                    }
                }
                
            } while(!Thread.interrupted());
        } catch (InterruptedException ie) {}
        // Cleared on exit so stop() can return and start() can create a new thread.
        thread = null;
    }
    
    void register(Animator object) {
        synchronized(objects) {
            objects.add(object);
        }
    }
    
    void unregister(Animator object) {
        synchronized(objects) {
            objects.remove(object);
        }
    }
    
    /**
     * The last tick's delta, as a fraction of animationTime.
     */
    float getCounter() {
        return (float) counter;
    }
}
