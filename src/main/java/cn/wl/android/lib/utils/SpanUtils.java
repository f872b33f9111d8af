package cn.wl.android.lib.utils;

import android.text.style.ClickableSpan;

/**
 * Styled text built part by part; each style applies to the part appended last. Handed on to
 * AndroidUtilCode's SpanUtils.
 */
public final class SpanUtils {
    private SpanUtils() {
    }

    public static Builder getBuilder(CharSequence text) {
        return new Builder().append(text);
    }

    public static final class Builder {
        private final com.blankj.utilcode.util.SpanUtils span = new com.blankj.utilcode.util.SpanUtils();

        public Builder append(CharSequence text) {
            span.append(text);
            return this;
        }

        public Builder setForegroundColor(int color) {
            span.setForegroundColor(color);
            return this;
        }

        public Builder setClickSpan(ClickableSpan clickSpan) {
            span.setClickSpan(clickSpan);
            return this;
        }

        public Builder setStrikethrough() {
            span.setStrikethrough();
            return this;
        }

        /**
         * The size is in sp.
         */
        public Builder setFontSize(int size) {
            span.setFontSize(size, true);
            return this;
        }

        public CharSequence create() {
            return span.create();
        }
    }
}
