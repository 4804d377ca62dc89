package com.dorritro.client.ui.localvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dorritro.android.player.R;
import com.dorritro.testing.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private LocalVideoActivity activity;

    @Before
    public void setUp() throws IOException {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        root = Device.mountStorage(tmp.newFolder("sd"));
        for (String name : new String[] {"Movies/alpha.mp4", "Movies/beta.mkv", "Camera/clip.mp4", "Camera/notes.txt"}) {
            File f = new File(root, name);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[2048]);
            out.close();
        }
    }

    private LocalVideoActivity start(Intent intent) {
        activity = (LocalVideoActivity) Device.start(intent.setComponent(new ComponentName(app, LocalVideoActivity.class)));
        for (int i = 0; i < 100 && groups().getExpandableListAdapter().getGroupCount() == 0; i++) {
            Device.run(50);
        }
        return activity;
    }

    private ExpandableListView groups() {
        return (ExpandableListView) activity.findViewById(R.id.filedir_list);
    }

    @Test
    public void smoke() {
        start(new Intent());
        System.out.println(Device.texts(activity.getWindow().getDecorView()));
        groups().expandGroup(0);
        Device.run(100);
        System.out.println(Device.texts(activity.getWindow().getDecorView()));
    }
}
