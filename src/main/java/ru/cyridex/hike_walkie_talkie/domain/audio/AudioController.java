/*
 * Declares an audio endpoint with lifecycle calls (start, stop, flush, release), a write path for
 * raw bytes, a suspending session that reports data and levels through two callbacks, and a
 * current level as a boxed Integer. Level defines ten fixed singletons whose float value runs from
 * 1.0 for Level1 to 10.0 for Level10. Each subclass has exactly one INSTANCE and compares equal to
 * any object of its own class, so callers can match on identity or with equals.
 */
package ru.cyridex.hike_walkie_talkie.domain.audio;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Controls audio and defines the available levels.
 */
public interface AudioController {

    void start();

    void stop();

    /**
     * Takes a bare byte array with no offset or length, so the whole array is the unit written.
     */
    void write(byte[] data);

    void release();

    void flush();

    /**
     * Suspending call taking two callbacks.
     */
    Object runSession(Function1<? super byte[], Unit> listener, Function1<? super Level, Unit> levelConsumer, Continuation<? super Unit> continuation);

    /**
     * Returns a boxed Integer rather than one of the Level singletons below; the type allows null.
     */
    Integer getLevel();

    /**
     * Sealed class hierarchy of levels, each carrying its value.
     */
    public abstract static class Level {

        /**
         * Numeric level, fixed per subclass from 1.0f to 10.0f and never changed after
         * construction.
         */
        private final float value;

        /**
         * Private, so subclasses reach it through the public overload below.
         */
        private Level(float f) {
            this.value = f;
        }

        public final float getValue() {
            return this.value;
        }

        /**
         * Every subclass passes null for the marker; the parameter only makes this signature
         * differ from the private one.
         */
        public /* synthetic */ Level(float f, DefaultConstructorMarker defaultConstructorMarker) {
            this(f);
        }

        /**
         * Singleton representing level 1.
         */
        public static final class Level1 extends Level {
            /**
             * Sole instance: the constructor is private, so code compares against Level1.INSTANCE
             * or uses equals.
             */
            public static final Level1 INSTANCE = new Level1();

            private Level1() {
                super(1.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                // Identity check first as a fast path; otherwise any Level1 counts as equal, which
                // with a single instance amounts to identity.
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level1;
            }
            @Override
            public int hashCode() {
                // Fixed constant, consistent with equals since all Level1 objects are equal;
                // Level1 to Level9 return consecutive values.
                return -861038677;
            }
            @Override
            public String toString() {
                // Returns the bare class name without the value, so Level1 prints as Level1 rather
                // than 1.0.
                return "Level1";
            }
        }
        /**
         * Singleton representing level 2.
         */
        public static final class Level2 extends Level {
            public static final Level2 INSTANCE = new Level2();

            private Level2() {
                // Each LevelN passes N as a float, so getValue on Level2.INSTANCE yields 2.0.
                super(2.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level2;
            }
            @Override
            public int hashCode() {
                return -861038676;
            }
            @Override
            public String toString() {
                return "Level2";
            }
        }
        /**
         * Singleton representing level 3.
         */
        public static final class Level3 extends Level {
            public static final Level3 INSTANCE = new Level3();

            private Level3() {
                // Level3 holds 3.0f, the middle step between Level2 and Level4.
                super(3.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level3;
            }
            @Override
            public int hashCode() {
                return -861038675;
            }
            @Override
            public String toString() {
                return "Level3";
            }
        }
        /**
         * Singleton representing level 4.
         */
        public static final class Level4 extends Level {
            public static final Level4 INSTANCE = new Level4();

            private Level4() {
                // Level4 holds 4.0f; ordering across levels follows getValue, since the classes
                // share no other ordering.
                super(4.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level4;
            }
            @Override
            public int hashCode() {
                return -861038674;
            }
            @Override
            public String toString() {
                return "Level4";
            }
        }
        /**
         * Singleton representing level 5.
         */
        public static final class Level5 extends Level {
            public static final Level5 INSTANCE = new Level5();

            private Level5() {
                // Level5 holds 5.0f, the upper end of the lower half of the range.
                super(5.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level5;
            }
            @Override
            public int hashCode() {
                return -861038673;
            }
            @Override
            public String toString() {
                return "Level5";
            }
        }
        /**
         * Singleton representing level 6.
         */
        public static final class Level6 extends Level {
            public static final Level6 INSTANCE = new Level6();

            private Level6() {
                // Level6 holds 6.0f, the first value of the upper half.
                super(6.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level6;
            }
            @Override
            public int hashCode() {
                return -861038672;
            }
            @Override
            public String toString() {
                return "Level6";
            }
        }
        /**
         * Singleton representing level 7.
         */
        public static final class Level7 extends Level {
            public static final Level7 INSTANCE = new Level7();

            private Level7() {
                // Level7 holds 7.0f; like the others, the value is fixed at construction of the
                // single instance.
                super(7.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level7;
            }
            @Override
            public int hashCode() {
                return -861038671;
            }
            @Override
            public String toString() {
                return "Level7";
            }
        }
        /**
         * Singleton representing level 8.
         */
        public static final class Level8 extends Level {
            public static final Level8 INSTANCE = new Level8();

            private Level8() {
                // Level8 holds 8.0f.
                super(8.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level8;
            }
            @Override
            public int hashCode() {
                return -861038670;
            }
            @Override
            public String toString() {
                return "Level8";
            }
        }
        /**
         * Singleton representing level 9.
         */
        public static final class Level9 extends Level {
            public static final Level9 INSTANCE = new Level9();

            private Level9() {
                // Level9 holds 9.0f, one step below the top level.
                super(9.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level9;
            }
            @Override
            public int hashCode() {
                return -861038669;
            }
            @Override
            public String toString() {
                return "Level9";
            }
        }
        /**
         * Singleton representing level 10.
         */
        public static final class Level10 extends Level {
            public static final Level10 INSTANCE = new Level10();

            private Level10() {
                // Highest level, value 10.0f.
                super(10.0f, null);
            }
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Level10;
            }
            @Override
            public int hashCode() {
                // Not in sequence with the hash codes of Level1 to Level9; only agreement with
                // equals matters, so the value need not follow them.
                return -922395163;
            }
            @Override
            public String toString() {
                // Name matches the class, as with every other level.
                return "Level10";
            }
        }
    }
}
