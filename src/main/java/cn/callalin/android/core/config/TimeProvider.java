/*
 * A clock as an interface; the nested SystemTimeProvider singleton holds no state and answers with
 * System.currentTimeMillis.
 */
package cn.callalin.android.core.config;

public interface TimeProvider {

    long currentTimeMillis();

    class SystemTimeProvider implements TimeProvider {

        public static final SystemTimeProvider INSTANCE = new SystemTimeProvider();

        private SystemTimeProvider() {
        }

        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }

}
