/*
 * A process-wide singleton, created lazily through the holder class, holds one sampling flag used
 * to drop normal HTTP records. decideIsInSampleRate can only turn the flag on, while
 * setInSampleRate sets it either way. Both checks apply the flag only once TrackManager reports
 * init DONE.
 */
package com.galravex.apm.network;

import com.galravex.apm.TrackManager;
import com.galravex.apm.util.Constants;
import com.galravex.apm.util.TrackLog;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class HttpEventManager {

    private boolean mInSampleRate = false;

    private HttpEventManager() {
    }

    private static final class Holder {
        private static final HttpEventManager instance = new HttpEventManager();
    }

    public void decideIsInSampleRate(int netSampleRate) {
        try {
            SecureRandom instance = SecureRandom.getInstance("SHA1PRNG");
            // randomNum runs from 1 to 100, so a netSampleRate of 30 samples in about 30% of runs;
            // 0 never samples and 100 always does. If the algorithm is missing, the flag keeps its
            // value.
            int randomNum = 1 + (instance.nextInt(100));
            TrackLog.i("random=" + randomNum + ",netSampleRate=" + netSampleRate);
            if (randomNum <= netSampleRate) {
                mInSampleRate = true;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public boolean isInSampleRateWithCode(int statusCode) {
        // 必须初始化完成后初始的采样率才能生效
        return statusCode >= Constants.ABNORMAL_REQUEST_START_STATUS_CODE || (mInSampleRate && TrackManager.initStatus() == Constants.InitStatus.DONE);
    }

    public boolean isNotInSampleRateWithNormal(int statusCode) {
        // This is true only for a status below the abnormal threshold, when the flag is off and
        // init is done, so normal requests are not dropped before init.
        return statusCode < Constants.ABNORMAL_REQUEST_START_STATUS_CODE && !mInSampleRate && TrackManager.initStatus() == Constants.InitStatus.DONE;
    }

    public void setInSampleRate(boolean inSampleRate) {
        mInSampleRate = inSampleRate;
    }

    public static HttpEventManager get() {
        return HttpEventManager.Holder.instance;
    }
}
