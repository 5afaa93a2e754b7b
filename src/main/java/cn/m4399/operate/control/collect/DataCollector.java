/*
 * Uploads statistics to the stats endpoint when the operate config turns them on. The event data
 * from Statistics and the launch time from LaunchStats are sent once when the config is applied
 * and again on destroy.
 */
package cn.m4399.operate.control.collect;

import android.content.Context;

import cn.m4399.common.Result;
import cn.m4399.operate.core.HttpTask;
import cn.m4399.operate.core.Statistics;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.operate.stats.LaunchStats;

import com.welvaren.xutils.log.Logger;

import org.json.JSONObject;

/**
 * 统计数据收集：operate_config 开启统计时上传点击事件与启动耗时
 */
public class DataCollector {

    private final Context context;
    private boolean enabled;

    public DataCollector(Context context) {
        this.context = context;
    }

    public void applyOperateConfig(JSONObject operateConfig) {
        // A missing config, or a missing or false stats key, disables uploads; the flag is set
        // before the first upload, so that call already obeys it.
        enabled = operateConfig != null && operateConfig.optBoolean("stats");
        upload();
    }

    /* 销毁前上传剩余的数据 */
    public void destroy() {
        upload();
    }

    private void upload() {
        if (!enabled) {
            return;
        }
        new HttpTask(context, TestServerSwitch.BASE_URL + "stats", new HttpTask.Callback() {
            @Override
            public void onResult(Result result) {
                // The reply is only logged, and a failed upload is not retried.
                Logger.debug("Statistics upload: %s", result);
            }
        }).prepare()
                .param("events", Statistics.drain())
                .param("launch_time", LaunchStats.getInstance().getLaunchTime())
                .execute();
    }
}
