package com.lanmero.template.animations.keyframes;

import app.animation3.AnimationConfig;
import app.animation3.KeyframeState;

/**
 * The running animation of one draw item. apply() takes the item's config (animationType holds the
 * animation type, direction the resolved direction, startDelay the item's start time) and its rest
 * state; update() moves the frame to the elapsed time of the whole template animation.
 * Directions: 202/203 slide in from the left/right, 204/205 from the top/bottom, 206/207 wipe in
 * from the left/right, anything else (230: centred) grows from the centre. Every frame fades in.
 */
public class Keyframe {
    private AnimationConfig config;
    private KeyframeState state;
    private KeyframeState frame;
    private boolean active;

    public void apply(AnimationConfig config, KeyframeState state) {
        this.config = config;
        this.state = state;
        this.frame = frameAt(0);
    }

    public void update(boolean loop, long durationMs, long elapsedMs) {
        active = loop && config != null && durationMs > 0;
        if (config != null) {
            frame = frameAt(elapsedMs);
        }
    }

    public void reset() {
        active = false;
        frame = null;
    }

    public boolean isActive() {
        return active;
    }

    public AnimationConfig getConfig() {
        return config;
    }

    public KeyframeState getFrame() {
        return frame;
    }

    public boolean isClipEnabled() {
        return config != null && (config.getDirection() == 206 || config.getDirection() == 207);
    }

    private KeyframeState frameAt(long elapsedMs) {
        KeyframeState result = state != null ? state.copy() : new KeyframeState();
        if (config == null || config.getAnimationType() < 0) {
            return result;
        }
        float progress = config.getDuration() <= 0 ? 1f
                : (elapsedMs - config.getStartDelay()) / (float) config.getDuration();
        progress = Math.max(0f, Math.min(1f, progress));
        if (config.getInterpolator() != null) {
            progress = config.getInterpolator().getInterpolation(progress);
        }
        float rest = 1f - progress;
        result.setAlpha(progress);
        switch (config.getDirection()) {
            case 202:
                result.setOffsetX(-rest);
                break;
            case 203:
                result.setOffsetX(rest);
                break;
            case 204:
                result.setOffsetY(-rest);
                break;
            case 205:
                result.setOffsetY(rest);
                break;
            case 206:
                result.setClipRight(progress);
                break;
            case 207:
                result.setClipLeft(progress);
                break;
            default:
                result.setScale(result.getScale() * progress);
                break;
        }
        return result;
    }
}
