package sk.zalmezo.mdshared.containers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.R;

/**
 * A browser of the files under root, starting in its subfolder path. Folders open, ".." goes up
 * (never above root), and in MODE_ATTACHMENT a picked file becomes the pending attachment.
 */
public class Files {
    public static final int MODE_ATTACHMENT = 1;
    private static final String UP = "..";

    private final File root;
    private final int mode;
    private File current;

    public Files(Context context, String path, String root, int mode) {
        this.root = new File(root);
        this.current = new File(root, path);
        this.mode = mode;
    }

    public View getView(Context context) {
        final ListView listView = new ListView(context);
        show(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = (String) parent.getItemAtPosition(position);
                File file = name.equals(UP) ? current.getParentFile() : new File(current, name);
                if (file.isDirectory()) {
                    current = file;
                    show(listView);
                } else if (mode == MODE_ATTACHMENT) {
                    Messages.setAttachmentName(file.getAbsolutePath());
                    ((TextView) ActivityFramework.getActivity().findViewById(R.id.attachment)).setText("1");
                    Dialog.hide();
                }
            }
        });
        return listView;
    }

    private void show(ListView listView) {
        ArrayList<String> names = new ArrayList<>();
        if (!current.equals(root)) names.add(UP);
        String[] files = current.list();
        if (files != null) {
            Arrays.sort(files);
            names.addAll(Arrays.asList(files));
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
    }
}
