/*
 * Walks the given storage roots for qualifying video files; it is a singleton whose scan method is
 * synchronized, so only one scan runs at a time. The roots' direct entries are dealt round-robin
 * into three stacks, and two new threads plus the calling thread each walk one stack depth-first.
 * Each qualifying file is appended to four parallel lists under mDiskCacheLock and saved at once
 * through ILocalVideoCore.saveVideoInfo. The caller polls until both threads finish, then builds
 * the returned VideoInfo list from the parallel lists.
 */
package com.dorritro.core.localVideo;

import android.os.Environment;

import com.dorritro.core.CoreManager;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.log.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class VideoFileScan {
    
    private static VideoFileScan INSTANCE;
    private static final String TAG = "VideoFileScan";

    /**
     * Directories excluded from the walk, passed to Utils.isQualifiedDirectory. Entries are added
     * again on every scan, and being a set keeps repeats out.
     */
    private final HashSet<String> mBlackFolderList = new HashSet<String>();
    /**
     * Volatile so the calling thread's polling loop sees each worker thread clear its flag.
     */
    private volatile boolean mThread1Running = false;
    private volatile boolean mThread2Running = false;
    private final Object mDiskCacheLock = new Object();

    /**
     * Parallel lists: index i in all four describes one file. This holds only because
     * setVideoFileInfo appends to all four under the same lock.
     */
    private final ArrayList<String> lName = new ArrayList<String>();
    private final ArrayList<String> lPath = new ArrayList<String>();
    private final ArrayList<Long> lSize = new ArrayList<Long>();
    private final ArrayList<Long> lTime = new ArrayList<Long>();

    public static synchronized VideoFileScan getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new VideoFileScan();
        }
        return INSTANCE;
    }

    /**
     * Empties the given stack. Returned videoIds use the same name-hash-plus-path-hash formula as
     * setVideoFileInfo.
     */
    public synchronized List<VideoInfo> loadVideoDataFromSreachDisk(Stack<String> stack) {
        // 先遍历，然后再开线程遍历每一个SD卡目录，这个预处理需要很快，可以不开线程
        initBlackFolderList(Environment.getExternalStorageDirectory().getPath());
        if (lName != null) lName.clear();
        if (lPath != null) lPath.clear();
        if (lSize != null) lSize.clear();
        if (lTime != null) lTime.clear();
        long startTime;

        startTime = System.currentTimeMillis();
        Stack<String> stack1 = new Stack<String>();
        Stack<String> stack2 = new Stack<String>();
        Stack<String> stack3 = new Stack<String>();

        // 分别压入，加速
        while (!stack.isEmpty()) {
            String parent = stack.pop();
            MLog.info(this, "stack parent:" + parent);
            File path = new File(parent);
            File[] files = path.listFiles();
            if (null != files) {
                int count = 0;
                for (File f : files) {
                    // 先判断再放入
                    if (!f.isDirectory() || Utils.isQualifiedDirectory(f, mBlackFolderList)) {
                        // count cycles 0, 1, 2 and restarts for each root, so entries A, B, C, D
                        // go to stack1, stack2, stack3, stack1.
                        if (0 == count) {
                            stack1.push(f.getPath());
                            count = 1;
                        } else if (1 == count) {
                            stack2.push(f.getPath());
                            count = 2;
                        } else {
                            stack3.push(f.getPath());
                            count = 0;
                        }
                    }
                }
            }
        } // while (!stack.isEmpty())

        MLog.info(TAG, "dive stack/use time=" + (System.currentTimeMillis() - startTime) + "");

        // 启动多个线程进行遍历
        mThread1Running = true;
        mThread2Running = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                long stack1Time = System.currentTimeMillis();
                findVideoFile(stack1);
                mThread1Running = false;
                MLog.info(TAG, "find stack1/use time=" + (System.currentTimeMillis() - stack1Time));
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                long stack2Time = System.currentTimeMillis();
                findVideoFile(stack2);
                mThread2Running = false;
                MLog.info(TAG, "find stack2/use time=" + (System.currentTimeMillis() - stack2Time));
            }
        }).start();

        // The calling thread walks the third stack itself instead of only waiting.
        long stack3Time = System.currentTimeMillis();
        findVideoFile(stack3);
        MLog.info(TAG, "find stack3/use time=" + (System.currentTimeMillis() - stack3Time));

        // 等待两个扫描线程都结束
        while (mThread1Running || mThread2Running) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }

        // 组合返回结果
        List<VideoInfo> videoDataList = new ArrayList<VideoInfo>();
        VideoInfo videoInfo;
        int length = lName.size();
        MLog.info(TAG, "total video file =" + length + " total use time="
                + (System.currentTimeMillis() - startTime) + "");

        for (int i = 0; i < length; i++) {
            videoInfo = new VideoInfo();
            int pathHash = lPath.get(i).hashCode();
            // The sum uses int addition, so it wraps on overflow; it matches the id computed for
            // the same file in setVideoFileInfo.
            videoInfo.videoId = lName.get(i).hashCode() + pathHash;
            videoInfo.setPath(lPath.get(i));
            videoInfo.setName(lName.get(i));
            videoInfo.setSize(lSize.get(i));
            videoInfo.setLastModifyTime(lTime.get(i));
            videoDataList.add(videoInfo);
        }

        return videoDataList;
    } // loadVideoDataFromSreachDisk

    public void initBlackFolderList(String rootFolder) {
        MLog.info(TAG, "BlackFolderList=" + rootFolder);

        mBlackFolderList.add(rootFolder + "/lost.dir");
        mBlackFolderList.add(rootFolder + "/android");
        mBlackFolderList.add(rootFolder + "/brut.googlemaps");
        mBlackFolderList.add(rootFolder + "/navione");
        mBlackFolderList.add(rootFolder + "/picstore");
    }

    /**
     * Depth-first walk using the stack instead of recursion. The stack is emptied, and blacklisted
     * or unqualified directories are never entered.
     */
    private void findVideoFile(Stack<String> videoPath) {
        // 递归查找符合条件的视频文件
        if (null == videoPath) {
            return;
        }

        while (!videoPath.isEmpty()) {
            String parent = videoPath.pop();
            File path = new File(parent);
            // Entries dealt out at the top level can be plain files, so they are checked and
            // recorded here without being listed.
            if (path.isFile()) {
                if (Utils.isQualifiedFile(path)) {
                    // 每一次添加都需要进行同步
                    synchronized (mDiskCacheLock) {
                        setVideoFileInfo(path);
                    }
                }
                continue;
            }

            File[] files = path.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        if (Utils.isQualifiedDirectory(f, mBlackFolderList)) {
                            videoPath.push(f.getPath());
                        }
                    } else if (Utils.isQualifiedFile(f)) {
                        synchronized (mDiskCacheLock) {
                            setVideoFileInfo(f);
                        }
                    }
                }
            }
        } // end while
    } // end findVideoFile

    /**
     * Must be called while holding mDiskCacheLock. Besides recording the file, it saves a
     * VideoInfo with type 0 through the core, so the database fills during the scan, before
     * loadVideoDataFromSreachDisk returns.
     */
    private void setVideoFileInfo(File f) {
        lName.add(f.getName());
        lPath.add(f.getParent());
        lTime.add(f.lastModified());
        lSize.add(f.length());
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoId = f.getName().hashCode() + f.getParent().hashCode();
        videoInfo.setPath(f.getParent());
        videoInfo.setName(f.getName());
        videoInfo.setSize(f.length());
        videoInfo.setLastModifyTime(f.lastModified());
        CoreManager.getCore(ILocalVideoCore.class).saveVideoInfo(videoInfo, 0);
    }

} // 外部类结束
