/*
 * Binds one attachment row's views and fills them from an ExternalFileItem. When the item's file
 * exists on disk, render shows a thumbnail: from the BitmapCache if one is set and holds it, else
 * decoded downsampled to about four fifths of the screen width, turned upright from its EXIF
 * orientation and put in the cache. The row's style then follows the ordinal of the item's
 * settings value. bindViews must run before render or setSelected, which use the views it finds.
 */
package com.cybozu.kunailite.common.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.File;

public class AttachmentViewHolder {

    private RelativeLayout root;
    private TextView nameView;
    private TextView sizeView;
    private ImageView iconView;
    private ProgressBar progressBar;
    private TextView loadingText;
    private View itemView;
    private LinearLayout container;
    /**
     * Optional; while it is null every render decodes the file again.
     */
    private BitmapCache imageLoader;
    private ImageView compressIcon;

    public void bindViews(View view) {
        // The row view later gets the rendered item as its tag_first tag, so handlers on the row
        // can find it.
        itemView = view;
        root = (RelativeLayout) view.findViewById(R.id.common_detail_attach_item);
        nameView = (TextView) view.findViewById(R.id.common_detail_attach_name);
        sizeView = (TextView) view.findViewById(R.id.common_detail_attach_size);
        iconView = (ImageView) view.findViewById(R.id.common_detail_attch_img);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        container = (LinearLayout) view.findViewById(R.id.common_detail_attach);
        compressIcon = (ImageView) view.findViewById(R.id.common_detail_attch_compress);
    }

    public void setImageLoader(BitmapCache imageLoader) {
        this.imageLoader = imageLoader;
    }


    public void setSelected(boolean selected) {
        // Selection swaps only the background of the inner container.
        if (selected) {
            container.setBackgroundResource(R.drawable.common_ownfollow_middle);
        } else {
            container.setBackgroundResource(R.drawable.common_follow_middle);
        }
    }

    @SuppressWarnings("deprecation")
    public void render(Context context, ExternalFileItem item) {
        itemView.setTag(R.id.tag_first, item);
        nameView.setText(item.getName());
        // Shows the size as "(<kilobytes> KB)", with the number from
        // KunaiCommonUtil.formatKilobytes.
        sizeView.setText(new StringBuilder().append("(")
                .append(KunaiCommonUtil.formatKilobytes(item.getSize()))
                .append(" KB)").toString());
        // No path or a missing file hides the thumbnail and skips decoding entirely.
        if (TextUtils.isEmpty(item.getFilePath()) || !new File(item.getFilePath()).exists()) {
            compressIcon.setVisibility(View.GONE);
        } else {
            compressIcon.setVisibility(View.VISIBLE);
            Bitmap b_thumb = null;
            if (imageLoader != null) {
                // The cache is keyed by the file path.
                b_thumb = imageLoader.getBitmap(item.getFilePath());
            }

            if (b_thumb == null) {
                String path = item.getFilePath();
                // image rotation
                // 0:0, 1:0, 2:0, 3:180, 4:0, 5:0, 6:90, 7:0, 8:270
                int ori = 0;
                int degrees = 0;
                // If EXIF cannot be read, the warning is logged and degrees stays 0; orientations
                // other than the three rotations also leave it 0, so the image is shown unturned.
                try {
                    ExifInterface exif = new ExifInterface(path);
                    ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
                        degrees = 180;

                    } else if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
                        degrees = 90;

                    } else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
                        degrees = 270;
                    }
                } catch (Exception e) {
                    Logger.warning(e);
                }
                // read the bounds first to pick a sample size
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Integer math divides first, e.g. a 1080 px wide screen gives 1080 / 5 * 4 = 864.
                int reqWidth = context.getResources().getDisplayMetrics().widthPixels / 5 * 4;
                int width = options.outWidth;

                // For a quarter turn the stored height becomes the shown width, so that side is
                // compared.
                if (degrees == 90 || degrees == 270) {
                    width = options.outHeight;
                }
                int scale = 1;
                // Doubles the sample size until the compared side fits, e.g. width 4000 against
                // 864: 4000, 2000 and 1000 are too wide and 500 fits, so scale is 8.
                while (width / scale > reqWidth) {
                    scale *= 2;
                }
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;

                //Scale image
                Bitmap source = BitmapFactory.decodeFile(path, options);
                // Turns the image only when a bitmap was decoded and a turn is needed; the source
                // is recycled only when createBitmap returned a different bitmap, since the result
                // may be the source itself.
                if (source != null && degrees > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    b_thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth()
                            , source.getHeight(), matrix, true);
                    if (b_thumb != source) {
                        source.recycle();
                    }
                } else {
                    b_thumb = source;
                }

                // Only a successful decode is cached; a failed one leaves the thumbnail empty and
                // is tried again on the next render.
                if (b_thumb != null && imageLoader != null) {
                    imageLoader.putBitmap(item.getFilePath(), b_thumb);
                }
            }
            compressIcon.setImageBitmap(b_thumb);

        }
        // Branches on the settings enum's position, so reordering its constants changes the style:
        // 1 shows the progress bar and loading text in place of icon, name and size; 2 uses the
        // finished icon, background and text colors; any other value uses the default ones.
        int state = item.getSettings().ordinal();
        if (state == 1) {
            iconView.setVisibility(View.INVISIBLE);
            nameView.setVisibility(View.INVISIBLE);
            sizeView.setVisibility(View.INVISIBLE);

            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);

            root.setBackgroundResource(R.drawable.common_attachfile_bk__downloading);
            nameView.setTextColor(context.getResources().getColorStateList(R.color.attach_file_text_selector));
            sizeView.setTextColor(context.getResources().getColorStateList(R.color.attach_file_text_selector));
        } else if (state == 2) {
            iconView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.INVISIBLE);

            iconView.setBackgroundResource(R.drawable.attach_file_icon_finished_selector);
            root.setBackgroundResource(R.drawable.common_attachment_finished_bg);
            Resources res = context.getResources();
            nameView.setTextColor(res.getColorStateList(R.color.attach_file_text_finished_selector));
            sizeView.setTextColor(res.getColorStateList(R.color.attach_file_text_finished_selector));
        } else {
            iconView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.INVISIBLE);

            iconView.setBackgroundResource(R.drawable.attach_file_icon_selector);
            root.setBackgroundResource(R.drawable.common_attachment_bg);
            Resources res_ = context.getResources();
            nameView.setTextColor(res_.getColorStateList(R.color.attach_file_text_selector));
            sizeView.setTextColor(res_.getColorStateList(R.color.attach_file_text_selector));
        }


    }
}
