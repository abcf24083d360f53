/*
 * Turns orientation-sensor readings into headings corrected for screen rotation and passes them to
 * a listener. startListening and stopListening register and unregister this object with the
 * SensorManager. onSensorChanged drops events arriving within 100 ms of the last report and
 * changes under 3 degrees, then reports 360 minus the normalized heading.
 */
package cn.callalin.android.voyager.lib.business.map.track;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

public class CompassListener implements SensorEventListener{
    public interface OnHeadingChangeListener {
        public void onHeadingChanged(float heading);
    }

    private SensorManager sensorManager;

    private Sensor compassSensor;

    /**
     * Set only after a heading is reported, so ignored readings do not restart the 100 ms window.
     */
    private long lastUpdateTime = 0;

    private final int minIntervalMs = 100;

    private OnHeadingChangeListener headingListener;
    private float lastHeading;
    private Context context;

    public CompassListener(Context context) {
        this.context = context;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void setHeadingListener(OnHeadingChangeListener headingListener) {
        this.headingListener = headingListener;
    }

    public void startListening() {
        sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this, compassSensor);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTimeMillis = System.currentTimeMillis();

        long timePassed = currentTimeMillis - lastUpdateTime;

        if (timePassed < minIntervalMs) {
            return;
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                // values[0] is the azimuth in degrees; azimuth 300 with the screen at 90 gives 390
                // % 360 = 30.
                float heading = (event.values[0] + getDisplayRotation(this.context)) % 360;

                // 将值调整到[-180, 180]间
                if (heading > 180) {
                    heading -= 360;
                } else if (heading < -180) {
                    heading += 360;
                }

                // lastHeading starts at 0. A NaN heading fails this comparison, so it passes
                // through and is stored as 0.
                if (Math.abs(lastHeading - heading) < 3) {
                    return;
                }
                lastHeading = Float.isNaN(heading) ? 0 : heading;

                if (headingListener != null) {
                    // A heading in -180..180 is reported in the range 180..540, so 30 is reported
                    // as 330 and -90 as 450.
                    headingListener.onHeadingChanged(360 - lastHeading);
                }

                lastUpdateTime = System.currentTimeMillis();
                break;
        }
    }

    public static int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0;

            case Surface.ROTATION_90:
                return 90;

            case Surface.ROTATION_180:
                return 180;

            case Surface.ROTATION_270:
                // Returns -90 for 270 degrees, the same angle modulo 360; any other value gives 0.
                return -90;
        }
        return 0;
    }
}
