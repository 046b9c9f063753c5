package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitavik.mobile.bcr.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The card screen's image pager: one page per card image. A tap on an image is reported to the
 * context, which must be an {@link ImageClickListener}.
 */
public class CardImagePagerAdapter extends PagerAdapter {

    /**
     * Told which image was tapped.
     */
    public interface ImageClickListener {
        void onImageClicked(Uri uri);
    }

    private final Context context;
    private final List<Uri> imageUris;
    private final ImageClickListener listener;

    /**
     * The pages look the same on every screen size and in lite mode here, so sevenInchDevice and
     * liteMode only tell how the caller found the device.
     */
    public CardImagePagerAdapter(Context context, List<Uri> imageUris, boolean sevenInchDevice, boolean liteMode) {
        this.context = context;
        this.imageUris = new ArrayList<Uri>(imageUris);
        this.listener = (ImageClickListener) context;
    }

    /**
     * Loads the images again (after the card was edited).
     */
    public void reload() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageUris.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on reload.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Uri uri = imageUris.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(ImageUtils.loadImage(context, uri));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClicked(uri);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
