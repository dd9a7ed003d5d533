package com.fz.gamesdk.extend.floating;

/**
 * Frame source for FloatManager's ANIM_MI loop: each get*Value call gives the next frame of its
 * animation, and -10000 once that animation has run out.
 */
public class FloatAnim {

    public static final int TYPE_TRANSLATION_X = 1;
    public static final int TYPE_HIDE = 2;
    public static final int TYPE_STEP = 4;

    /** Frames a move to an edge takes. */
    private static final int TX_FRAMES = 10;

    private int type = 0;
    private boolean end = false;
    private boolean cancel = false;
    private AnimListener listener;

    private int fromX, toX, xFrame;
    private final Progress hide = new Progress();
    private final Progress step = new Progress();

    public interface AnimListener {
        void onAnimationEnd();

        void onAnimationCancel();
    }

    /**
     * Clears every animation and the end and cancel marks.
     */
    public void resetAnim() {
        type = 0;
        end = false;
        cancel = false;
    }

    /**
     * Moves x from from to to in TX_FRAMES frames.
     */
    public void setTXAnim(int from, int to) {
        type |= TYPE_TRANSLATION_X;
        fromX = from;
        toX = to;
        xFrame = 0;
    }

    /**
     * Half-hide progress from frame start to frames, each frame 1/frames further.
     */
    public void setHAnim(int start, int frames) {
        type |= TYPE_HIDE;
        hide.set(start, frames);
    }

    /**
     * Show progress from frame start to frames, each frame 1/frames further.
     */
    public void setSAnim(int start, int frames) {
        type |= TYPE_STEP;
        step.set(start, frames);
    }

    public int getType() {
        return type;
    }

    public int getXValue() {
        if (xFrame >= TX_FRAMES) {
            return -10000;
        }
        xFrame++;
        return fromX + (toX - fromX) * xFrame / TX_FRAMES;
    }

    public float getHValue() {
        return hide.next();
    }

    public float getSValue() {
        return step.next();
    }

    public void setAnimEnd() {
        end = true;
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    public void setCancel() {
        cancel = true;
        if (listener != null) {
            listener.onAnimationCancel();
        }
    }

    public boolean isEnd() {
        return end;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setAnimListener(AnimListener listener) {
        this.listener = listener;
    }

    /**
     * Progress 0..1 in steps of 1/frames, -10000 once it is past the last frame.
     */
    private static class Progress {
        private int frame, frames;

        void set(int start, int frames) {
            this.frame = start;
            this.frames = frames;
        }

        float next() {
            if (frame >= frames) {
                return -10000.0f;
            }
            frame++;
            return (float) frame / frames;
        }
    }
}
