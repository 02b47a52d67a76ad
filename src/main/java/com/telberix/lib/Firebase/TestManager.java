/*
 * Replays logged notification values from the database through the current parsers and counts how
 * many still yield all required fields. doTests stores the Context, then asks DatabaseManager for
 * the "success" or "failure" subtree. runParsingTest walks the seven key levels that
 * DatabaseManager.log writes and calls test for each record. Progress and completion reach the
 * Listener through posts to the main-thread handler, in the order they were posted.
 */
package com.telberix.lib.Firebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.telberix.lib.Parsing.NavigationInfo;
import com.telberix.lib.Parsing.NotificationValues;
import com.telberix.lib.Parsing.NotificationValuesParser;

import java.util.concurrent.atomic.AtomicInteger;

public class TestManager {

    static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by doTests and read by test, so runs started at the same time share one Context.
     */
    public static Context context = null;

    public static void doSuccessTests(Context pContext, Listener pListener) {
        doTests(pContext, "success", pListener);
    }

    public static void doFailedTests(Context pContext, Listener pListener) {
        doTests(pContext, "failure", pListener);
    }

    private static void doTests(Context pContext, String pPath, Listener pListener) {
        context = pContext;
        // The thread only starts the request; getAllRecords returns at once and results arrive
        // later in a Task completion callback.
        new Thread(() -> {
            handler.post(pListener::onDownloading);
            DatabaseManager.getAllRecords(pPath, new DatabaseManager.DataListener() {
                @Override
                public void onDataSuccess(DataSnapshot dataSnapshot) {
                    runParsingTest(dataSnapshot, pListener);
                    // Posted after every post made by runParsingTest, so onFinish follows the last
                    // onProgress.
                    handler.post(pListener::onFinish);
                }

                @Override
                public void onDataFailed() {
                    handler.post(pListener::onDownloadingFailed);
                }
            });
        }).start();
    }

    private static void runParsingTest(DataSnapshot dataSnapshot, Listener pListener) {

        AtomicInteger total = new AtomicInteger();
        AtomicInteger successful = new AtomicInteger();

        // Levels follow the log path: package, type, language, SDK, model and user id, then one
        // leaf per write keyed by time.
        for(DataSnapshot package_child : dataSnapshot.getChildren()) {
            for(DataSnapshot type_child : package_child.getChildren()) {
                for(DataSnapshot language_child : type_child.getChildren()) {
                    for(DataSnapshot SDK_child : language_child.getChildren()) {
                        for(DataSnapshot model_child : SDK_child.getChildren()) {
                            for(DataSnapshot user_child : model_child.getChildren()) {
                                for(DataSnapshot notiValues_child : user_child.getChildren()) {
                                    // Counters change inside the posted lambdas, so each call sees
                                    // the counts as of the posts before it. For three records with
                                    // the second failing, the calls are (1,0), (1,1), (2,1),
                                    // (3,1), (3,2).
                                    handler.post(() -> pListener.onProgress(total.incrementAndGet(), successful.get()));
                                    if(test(package_child.getKey(),
                                            type_child.getKey(),
                                            language_child.getKey(),
                                            SDK_child.getKey(),
                                            model_child.getKey(),
                                            user_child.getKey(),
                                            notiValues_child.getKey(),
                                            notiValues_child.getValue(NotificationValues.class))) {
                                        handler.post(() -> pListener.onProgress(total.get(), successful.incrementAndGet()));
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        // Repeats the final counts, and is the only call, (0,0), when the snapshot holds no
        // records.
        handler.post(() -> pListener.onProgress(total.get(), successful.get()));
    }

    /**
     * Each underscore in the key becomes a dot, reversing log's replacement, including any
     * underscore the package name had. Type "car" gets the car field check; any other type, such
     * as "pt", gets the PT check.
     */
    private static boolean test(String pPackageName, String pType, String pLanguage, String pSdk, String pModel, String pUser, String pDate, NotificationValues pNotificationValues){

        NavigationInfo navigationInfo = NotificationValuesParser
                .build(pPackageName.replaceAll("_","."), pLanguage)
                .parse(context,pNotificationValues);

        if (pType.equals("car")) {
            return navigationInfo.hasAllRequiredFieldsCar();
        } else {
            return navigationInfo.hasAllRequiredFieldsPT();
        }

    }

    /**
     * Every method is invoked on the main thread through the handler.
     */
    public interface Listener {
        void onProgress(int total, int successful);
        void onDownloading();
        void onDownloadingFailed();
        void onFinish();
    }
}
