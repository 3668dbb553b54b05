/*
 * A panel holding one centered child that slides vertically under an Animator. fadeIn or fadeOut
 * sets the state before starting the animation. The animation callbacks then move the panel by
 * alpha times its height, and onAnimationEnd settles the state and wakes any waiting thread.
 * Example: height 400 at position 0.25 during a fade-in gives alpha 0.75 and y = 300.
 */
package components;

import animation.AnimationListener;
import animation.Animator;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class TransitionPanel extends JPanel implements AnimationListener
{
	private static final byte STATE_INVISIBLE = 0, STATE_VISIBLE = 1, STATE_FADE_IN = 2, STATE_FADE_OUT = 3;
	private byte state;
	private float alpha = 0.0f;
	private final Animator animator;
	private final Object lock;
	private int lastWidth, lastHeight;
	
	public TransitionPanel()
	{
		super(new BorderLayout());
		state = STATE_INVISIBLE;
		animator = new Animator(this);
		animator.register();
		lock = new Object();
		setOpaque(false);
		setDoubleBuffered(false);
		lastHeight = lastWidth = -1;
	}
	
	public void setContent(JComponent component)
	{
		removeAll();
		add(component, BorderLayout.CENTER);
		doLayout();
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		// Replaces any fade state with a settled one.
		super.setVisible(visible);
		if (visible)
			state = STATE_VISIBLE;
		else
			state = STATE_INVISIBLE;
	}
	
	public void fadeIn(int speed)
	{
		state = STATE_FADE_IN;
		animator.startAnimation(speed);
	}
	
	/**
	 * fadeIn is started while holding lock. An end callback on another thread cannot notify until
	 * this thread is waiting, because it needs the same lock. An interrupt ends the wait early
	 * without error.
	 */
	public void fadeInAndWait(int speed)
	{
		synchronized (lock)
		{
			try
			{
				fadeIn(speed);
				lock.wait();
			}
			catch (InterruptedException e)
			{}
		}
	}
	
	public void fadeOut(int speed)
	{
		state = STATE_FADE_OUT;
		animator.startAnimation(speed);
	}
	
	public void fadeOutAndWait(int speed)
	{
		// Waits only when fully visible; in any other state it returns without starting a fade.
		if (state == STATE_VISIBLE)
		{
			synchronized (lock)
			{
				try
				{
					fadeOut(speed);
					lock.wait();
				}
				catch (InterruptedException e)
				{}
			}
		}
	}
	
	@Override
	public void onAnimationBegin(float duration)
	{
		if (state == STATE_FADE_IN)
			alpha = 0.0f;
		else if (state == STATE_FADE_OUT)
			alpha = 1.0f;
	}

	@Override
	public void onAnimationUpdate(float position)
	{
		if (state == STATE_FADE_IN)
		{
			alpha = 1.0f-position;
			setLocation(0, (int)(getHeight() * alpha));
		}
		else if (state == STATE_FADE_OUT)
		{
			alpha = position;
			setLocation(0, (int)(getHeight() * alpha));
		}
	}

	@Override
	public void onAnimationEnd()
	{
		if (state == STATE_FADE_OUT)
			state = STATE_INVISIBLE;
		else if (state == STATE_FADE_IN)
			state = STATE_VISIBLE;

		// Wakes every thread blocked in the AndWait methods.
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
	
}
