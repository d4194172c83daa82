/*
 * Runs the network side of reporting. startStsTokenRequest fetches a temporary token, stores the
 * credentials and log store in SDKConstant, builds trackUrl, marks init DONE and sends the data
 * saved in the database. Crash files first go through alyPolicyRequest to get an OSS policy;
 * uploadCrashFile then posts each file and sends a "crash" record with its URL. The local file is
 * deleted only once that record is accepted. reportSingleData and reportMultiData post records to
 * the log store, and a 401 on a single record starts a token refresh.
 */
package com.galravex.apm.request;

import com.galravex.apm.ReportDataManager;
import com.galravex.apm.TrackManager;
import com.galravex.apm.bean.AlyPolicy;
import com.galravex.apm.bean.StsToken;
import com.galravex.apm.crash.CrashBriefParser;
import com.galravex.apm.crash.CrashManager;
import com.galravex.apm.util.Constants;
import com.galravex.apm.util.TrackLog;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackRequestHelper {

    /**
     * 获取阿里云的Token
     * POST
     */
    public void startStsTokenRequest() {

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("module", "apm");
        StsTokenRequest stsTokenRequest = new StsTokenRequest();
        stsTokenRequest.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<StsToken>>() {
            @Override
            public void onRequestSuccess(ResponseBean<StsToken> responseBean) {
                super.onRequestSuccess(responseBean);
                // Nothing is stored unless the response carries data, and in that case init is not
                // marked DONE here.
                if (responseBean != null && responseBean.getData() != null) {
                    StsToken data = responseBean.getData();
                    SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_ID(data.accessKeyId);
                    SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET(data.accessKeySecret);
                    SDKConstant.INSTANCE.setALIYUN_SECURITY_TOKEN(data.securityToken);
                    SDKConstant.INSTANCE.setALIYUN_PROJECT(data.project);
                    SDKConstant.INSTANCE.setALIYUN_ENDPOINT(data.endpoint);
                    SDKConstant.INSTANCE.setALIYUN_LOGSTORE_APM(data.logStore);
                    HttpConstant.trackUrl = "https://" + SDKConstant.INSTANCE.getALIYUN_PROJECT() + "." + SDKConstant.INSTANCE.getALIYUN_ENDPOINT();
                    // DONE is set after the credentials and URL, so the database flush on the next
                    // line and the sampling checks both see the new values.
                    TrackManager.setInitStatus(Constants.InitStatus.DONE);
                    ReportDataManager.get().reportDataFromDB();
                }
            }

            @Override
            public void onRequestDefeat(ResponseBean responseBean) {
                super.onRequestDefeat(responseBean);
            }
        });
        stsTokenRequest.sendPostJsonRequest(params);
    }

    /**
     * 获取在阿里云oss上传文件的授权（策略上传）
     * POST
     *
     * @param files 上传至阿里云的崩溃文件
     */
    public void alyPolicyRequest(final File[] files) {
        if (files == null || files.length == 0) {
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        // "multi" is "false" for exactly one file and "true" for more than one.
        params.put("multi", files.length == 1 ? "false" : "true");
        AlyPolicyRequest alyPolicyRequest = new AlyPolicyRequest();
        alyPolicyRequest.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<AlyPolicy>>() {
            @Override
            public void onRequestSuccess(ResponseBean<AlyPolicy> responseBean) {
                super.onRequestSuccess(responseBean);
                TrackLog.i("alyPolicyRequest,onRequestSuccess,data=" + responseBean);
                // Only a body code of 200 proceeds; if data is null there, uploadCrashFile's early
                // return stops it.
                if (responseBean != null && responseBean.getCode() == 200) {
                    AlyPolicy data = responseBean.getData();
                    uploadCrashFile(data, files);
                }
            }

            @Override
            public void onRequestDefeat(ResponseBean responseBean) {
                super.onRequestDefeat(responseBean);
                TrackLog.i("alyPolicyRequest,onRequestDefeat,data=" + responseBean);
            }
        });
        alyPolicyRequest.sendPostJsonRequest(params);
    }

    /**
     * 将【崩溃日志】和【崩溃日志url】分别上传至oss和阿里云日志服务
     *
     * @param alyPolicy 阿里云授权数据
     * @param files     上传至阿里云的崩溃文件
     */
    public void uploadCrashFile(final AlyPolicy alyPolicy, final File[] files) {
        if (alyPolicy == null || files == null || files.length == 0) {
            return;
        }
        for (final File file : files) {
            // Missing files are skipped, and empty files are deleted without an upload since there
            // is nothing to send.
            if (file == null || !file.exists()) {
                continue;
            }
            if (file.length() <= 0) {
                CrashManager.get().deleteLocalCrashLog(file);
                continue;
            }
            final Map<String, Object> params = new LinkedHashMap<>();
            params.put("OSSAccessKeyId", alyPolicy.getOssAccessKeyId());
            params.put("policy", alyPolicy.getPolicy());
            params.put("Signature", alyPolicy.getSignature());
            String key = alyPolicy.getKey();
            // The policy key is a template: "crash/{filename}" with the file "a.log" becomes
            // "crash/a.log". With no key, the object key is "".
            if (key != null) {
                key = key.replace("{filename}", file.getName());
            } else {
                key = "";
            }
            // A final copy, so the success callback can build the log URL from it.
            final String replaceKey = key;
            params.put("key", replaceKey);
            params.put("file", file);
            AlyUploadFileRequest alyUploadFileRequest = new AlyUploadFileRequest();
            // Each file is posted straight to the policy's endpoint, and one policy serves every
            // file in the array.
            alyUploadFileRequest.setBaseUrl(alyPolicy.getEndpoint());
            alyUploadFileRequest.setCallBack(new AbsBaseRequest.CallBack<ResponseBean>() {
                @Override
                public void onRequestSuccess(ResponseBean responseBean) {
                    super.onRequestSuccess(responseBean);
                    TrackLog.i("uploadCrashFile,onRequestSuccess,data=" + responseBean);
                    // 解析日志
                    CrashBriefParser parser = new CrashBriefParser();
                    Map<String, String> map = parser.getCrashBrief(file);
                    Map<String, Object> crashUrlMap = new LinkedHashMap<>();
                    // Endpoint and key are joined with no separator, so an endpoint "E/" and a key
                    // "k" give "E/k"; one side must carry the slash.
                    String logUrl = alyPolicy.getEndpoint() + replaceKey;
                    crashUrlMap.put("log_url", logUrl);
                    // Brief fields are added after log_url, so a brief entry with the same key
                    // would replace it.
                    crashUrlMap.putAll(map);
                    ReportDataManager.get().reportSingleData("crash", crashUrlMap, new UploadTrackCallBack() {
                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onSuccess() {
                            // The local log is deleted only after the crash record is accepted; if
                            // either the upload or the record fails, the file stays on disk.
                            CrashManager.get().deleteLocalCrashLog(file);
                        }
                    });
                }

                @Override
                public void onRequestDefeat(ResponseBean responseBean) {
                    super.onRequestDefeat(responseBean);
                    TrackLog.i("uploadCrashFile,onRequestDefeat,data=" + responseBean);
                }
            });
            alyUploadFileRequest.sendFilePostRequest(params);
        }
    }

    /**
     * 将【计时打点】经阿里云日志服务，上传日志至日志仓库
     *
     * @param params 行日志数据，将数据转成json上传
     */
    public void reportSingleData(final Map<String, Object> params, final UploadTrackCallBack uploadTrackCallBack) {
        TrackLog.i("reportSingleData,params=" + params);
        ReportDataRequest reportDataRequest = new ReportDataRequest();
        reportDataRequest.setCallBack(new AbsBaseRequest.CallBack<ResponseBean>() {
            @Override
            public void onRequestSuccess(ResponseBean responseBean) {
                super.onRequestSuccess(responseBean);
                TrackLog.i("reportSingleData,onRequestSuccess,data=" + responseBean);
                if (uploadTrackCallBack != null) {
                    uploadTrackCallBack.onSuccess();
                }
            }

            @Override
            public void onRequestDefeat(ResponseBean responseBean) {
                super.onRequestDefeat(responseBean);
                TrackLog.i("reportSingleData,onRequestDefeat,data=" + responseBean);
                if (uploadTrackCallBack != null) {
                    uploadTrackCallBack.onFailure();
                }
                // A 401 sets the refresh flag and fetches a new token; the caller's onFailure has
                // already run, and this record is not resent here.
                if (responseBean != null && responseBean.getCode() == 401) {
                    ReportDataManager.get().mIsRefreshToken = true;
                    startStsTokenRequest();
                }
            }
        });
        reportDataRequest.sendAliYunPostRequest(params, false);
    }

    /**
     * 将【计时打点】经阿里云日志服务，上传日志至日志仓库
     *
     * @param params 多行日志数据，将数据转成json上传
     */
    public void reportMultiData(List<String> params) {
        // Unlike reportSingleData, failures here are only logged: there is no caller callback and
        // no token refresh on a 401.
        TrackLog.i("reportMultiData,data=" + params);
        ReportDataRequest reportDataRequest = new ReportDataRequest();
        reportDataRequest.setCallBack(new AbsBaseRequest.CallBack<ResponseBean>() {
            @Override
            public void onRequestSuccess(ResponseBean responseBean) {
                super.onRequestSuccess(responseBean);
                TrackLog.i("reportMultiData,onRequestSuccess,data=" + responseBean);
            }

            @Override
            public void onRequestDefeat(ResponseBean responseBean) {
                super.onRequestDefeat(responseBean);
                TrackLog.i("reportMultiData,onRequestDefeat,data=" + responseBean);
            }
        });
        reportDataRequest.sendAliYunPostRequest(params);
    }

    /**
     * The result hook for reportSingleData; uploadCrashFile uses onSuccess to delete the crash
     * file it reported.
     */
    public interface UploadTrackCallBack {

        void onFailure();

        void onSuccess();
    }
}
