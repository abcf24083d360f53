/*
 * Binds the recording data panel's distance, total-time, speed and altitude text views and formats
 * the values pushed from the record screen. The panel, the area around it and the close button all
 * get a no-op click listener, so taps on them are consumed rather than reaching views underneath.
 * Nothing here hides the panel.
 */
package cn.callalin.android.voyager.lib.business.record2.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.DateUtils;
import cn.callalin.android.voyager.lib.util.FormatUtils;

public class RecordDataPanel {

    private LinearLayout panelLayout;

    private ImageView closeButton;

    private TextView distanceView;
    private TextView totalTimeView;
    private TextView speedView;
    private TextView altitudeView;

    /**
     * emptyClickListener is an instance field initializer, which Java runs before this body, so it
     * is non-null here even though it is declared below.
     */
    public RecordDataPanel(LinearLayout emptyLayout, LinearLayout panel) {
        emptyLayout.setOnClickListener(emptyClickListener);
        this.panelLayout = panel;
        this.closeButton = panel.findViewById(R.id.img_close);
        this.distanceView = panel.findViewById(R.id.tv_distance);
        this.totalTimeView = panel.findViewById(R.id.tv_total_time);
        this.speedView = panel.findViewById(R.id.tv_speed);
        this.altitudeView = panel.findViewById(R.id.tv_altitude);

        closeButton.setOnClickListener(emptyClickListener);
        this.panelLayout.setOnClickListener(emptyClickListener);
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 只拦截点击，不做处理
        }
    };

    public void showDistance(long distance){
        // Divides by 1000 before two-decimal formatting; for example, 12345 becomes 12.345.
        distanceView.setText(FormatUtils.formatTwoDecimals(distance / 1000f));
    }

    public void showSpeedAndAltitude(float speed, double altitude){
        // Both values are rounded to whole numbers; for example, speed 3.6 shows "4" and altitude
        // 101.4 shows "101".
        speedView.setText("" + Math.round(speed));
        altitudeView.setText("" + Math.round(altitude));
    }

    public void showTotalTime(long totalTime){
        totalTimeView.setText(DateUtils.formatDurationHms(totalTime));
    }
}
