/*
 * Callbacks an Animator makes as an animation starts, advances and finishes.
 */
package animation;

public interface AnimationListener {
    public void onAnimationUpdate(float progress);
    public void onAnimationBegin(float duration);
    public void onAnimationEnd();
}
