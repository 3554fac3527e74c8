/*
 * Binds Drive backup files to rows of a restore list, one row per file, showing the device model
 * and the backup time parsed from each file name. Each row keeps its inflated view and a
 * ViewHolder stored as the view tag, so a recycled row skips the findViewById lookups. Callers
 * fill the public files list before attaching the adapter.
 */
package app.backup;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appxy.tinyfax.R;
import com.google.api.services.drive.model.File;

import app.util.AppUtils;

import java.util.ArrayList;

/**
 * 备份文件列表适配器
 */

public final class BackupFileAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<File> files;

    public BackupFileAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        files = new ArrayList<>();
    }

    @Override
    public final int getCount() {
        return files.size();
    }

    @Override
    public final Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an id only matches the same file while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.restore_list_child, null);
            holder = new ViewHolder();
            holder.titleView = contentView.findViewById(R.id.title_tv);
            holder.timeView = contentView.findViewById(R.id.time_tv);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        try {
            File file = files.get(position);
            String name = file.getName();
            // Names are expected as Backup_scanner_<time>_<model>.zip, so split[2] is the time in
            // milliseconds and split[3] is the model plus extension; for example
            // Backup_scanner_1700000000000_Pixel.zip gives time 1700000000000 and model Pixel.
            String[] split = name.split("_");
            long timer = Long.parseLong(split[2]);
            String model = split[3].substring(0, split[3].length() - ".zip".length());
            // Comparing with Build.MODEL tags backups made from a device of the same model as this
            // one.
            if (Build.MODEL.equals(model)) {
                model += " (this device)";
            }
            holder.titleView.setText(model);
            holder.timeView.setText(context.getResources().getString(R.string.back_up_on)
                    + " " + AppUtils.formatDateTimeWithYear(timer));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentView;
    }

    public final class ViewHolder {
        public TextView titleView;
        public TextView timeView;
    }

}
