package com.g.gysdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.g.gysdk.core.RuntimeInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** 记下 SDK 回调的每个结果; 等待时空转主线程 */
public class Answers implements PicCallBack, CloudVerifyCallBack {
    private final LinkedBlockingQueue<Answer> answers = new LinkedBlockingQueue<>();

    public static class Answer {
        public final String kind;
        public final GYResponse response;

        Answer(String kind, GYResponse response) {
            this.kind = kind;
            this.response = response;
        }
    }

    public Answer next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Answer answer = answers.poll(20, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no answer");
    }

    /** 等到 SDK 启动时的注册完成 (gyuid 与一键登录配置都已保存) */
    public static String awaitGyuid() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (RuntimeInfo.getElogKeyLastTime() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return RuntimeInfo.getGyUid();
    }

    @Override
    public void onSuccess(GYResponse response) {
        answers.add(new Answer("success", response));
    }

    @Override
    public void onFailed(GYResponse response) {
        answers.add(new Answer("failed", response));
    }

    @Override
    public void onPicReady(GYResponse response) {
        answers.add(new Answer("picReady", response));
    }

    @Override
    public void onFetchVerifyCodeSuccess(GYResponse response) {
        answers.add(new Answer("fetched", response));
    }

    @Override
    public void onSendVerifyCode(GYResponse response) {
        answers.add(new Answer("sent", response));
    }
}
