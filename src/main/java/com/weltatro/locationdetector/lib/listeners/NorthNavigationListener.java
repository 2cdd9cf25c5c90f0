/*
 * Rotates a compass image so it follows the device heading reported by a NorthDirectionPublisher.
 * It also shows a calibration tip while sensor accuracy is below high. The tip text is chosen once
 * in the constructor, depending on whether sensors exist. startNavigation and stopNavigation
 * switch sensor listening on and off; the constructor already registers this object as a listener.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.app.Activity;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.geo.NorthDirectionListener;
import com.weltatro.locationdetector.lib.geo.NorthDirectionPublisher;
import com.weltatro.locationdetector.lib.geo.NorthDirectionPublisherFactory;

public class NorthNavigationListener implements NorthDirectionListener {

    private ImageView image;
    private Matrix matrix;
    private Activity context;
    private NorthDirectionPublisher northPublisher;
    private boolean showTips = true;

    public NorthNavigationListener(final Activity context, final ImageView compassView) {
        this.context = context;
        this.image = compassView;
        this.matrix = new Matrix();
        this.northPublisher = NorthDirectionPublisherFactory.createPublisher(context);
        this.northPublisher.addListener(this);
        ((TextView) context.findViewById(R.id.tipTextCompass)).setText(
                northPublisher.hasSensors()
                        ? context.getString(R.string.rotatePhoneInfo)
                        : context.getString(R.string.missingSensors));

        ((ImageView) context.findViewById(R.id.closeTipButtonCompass)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTips = false;
                        // With showTips now false, this hides the tip layout.
                        onAccuracyChanged(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
                    }
                }
        );
    }

    @Override
    public void northRotationChanged(float northAzimuthDegree) {
        // The image is rotated by the negated azimuth about the drawable's centre, found by
        // integer halving. For example, heading 90 rotates the image by -90, which keeps the drawn
        // north toward real north.
        matrix.setRotate(-northAzimuthDegree, image.getDrawable().getMinimumWidth()/2,
                image.getDrawable().getMinimumHeight()/2);
        image.setImageMatrix(matrix);
    }

    public void startNavigation() {
        northPublisher.startListening();
    }

    public void stopNavigation() {
        northPublisher.stopListening();
    }

    @Override
    public void onAccuracyChanged(int accuracy) {

        RelativeLayout tipLayout = (RelativeLayout) context.findViewById(R.id.tipLayoutCompass);
        if (tipLayout == null)
            return;

        // Example: accuracy low while the layout is gone makes it visible; accuracy high hides it.
        // Once the tip is closed, it stays hidden for any accuracy.
        if (!showTips || (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH &&
                tipLayout.getVisibility() != View.GONE)) {
            tipLayout.setVisibility(View.GONE);
        } else if (accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH &&
                tipLayout.getVisibility() == View.GONE) {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }
}
