/*
 * Integrates a turn rate over wall-clock time into a yaw angle and a whole-degree heading; update
 * ignores its roll and pitch arguments.
 */
package com.rscja.team.qcom.utility;

public class HeadingTracker {
    public int heading = 0;

    public long lastUpdateMillis = 0;
    public float lastRate = 0.0f;

    public float rollAngle = 0.0f;
    public float pitchAngle = 0.0f;
    public float lastPitch = 0.0f;
    public float lastRoll = 0.0f;
    public float yawAngle = 0.0f;

    /**
     * heading keeps its last value here.
     */
    public void reset() {
        lastUpdateMillis = 0;
        lastRate = 0.0f;
        rollAngle = 0.0f;
        pitchAngle = 0.0f;
        lastPitch = 0.0f;
        lastRoll = 0.0f;
        yawAngle = 0;
    }

    public void update(float roll, float pitch, float rate){
        // The first call only records the time and rate.
        if(lastUpdateMillis > 0){
            float seconds = (System.currentTimeMillis() - lastUpdateMillis) / 1000.0f;
            // integrate the rate over the elapsed time, averaging the current and previous rate
            yawAngle += ((rate * seconds) - ((rate - lastRate) * seconds / 2));
            if (yawAngle > 180) {
                yawAngle -= 360;
            } else if (yawAngle < -180) {
                yawAngle += 360;
            }
            // Negates yaw and adds 360.5 to round and stay positive before the modulo: yaw 90
            // gives 270, and yaw -180 gives 180.
            heading = (int)(-yawAngle + 360 + 0.5) % 360;
        }
        lastUpdateMillis = System.currentTimeMillis();
        lastRate = rate;
    }
}
