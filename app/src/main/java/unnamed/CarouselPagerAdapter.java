/*
 * Pager adapter for a carousel: setImages inflates one page per item up front, loads its image
 * with Picasso and, for items of type 1, shows the play button, mask and badge and wires the
 * button to open the video player. Each call replaces all pages, which getItemPosition supports by
 * reporting every old page as gone. The button carries its item as a tag, from which onClick reads
 * the video URL.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telbenex.main.R;
import com.telbenex.main.common.models.CarouselImage;
import com.telbenex.main.video.activities.PlayVerifyVideoActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CarouselPagerAdapter extends BasePagerAdapter<CarouselImage> implements View.OnClickListener {

    public CarouselPagerAdapter(Context context) {
        super(context);
    }

    public void setImages(List<CarouselImage> carouselImages) {
        // A null list leaves the current pages untouched; an empty list clears them all.
        if (carouselImages != null) {
            views.clear();
            for (int i = 0; i < carouselImages.size(); i++) {
                CarouselImage data = carouselImages.get(i);
                // Inflated with no parent because instantiateItem adds the view to the pager
                // later.
                View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.view_carousel_image, null);
                ImageView bg = (ImageView) view.findViewById(R.id.bg);
                ImageView play = (ImageView) view.findViewById(R.id.play);
                View mask = view.findViewById(R.id.mask);
                ImageView video_verify = (ImageView) view.findViewById(R.id.video_verify);

                // Items without an image keep whatever background the layout gives.
                if (!TextUtils.isEmpty(carouselImages.get(i).getImage())) {
                    Picasso.with(contextRef.get()).load(carouselImages.get(i).getImage()).fit().centerCrop().into(bg);
                }

                if (data.getType() == 1) {
                    play.setVisibility(View.VISIBLE);
                    mask.setVisibility(View.VISIBLE);
                    video_verify.setVisibility(View.VISIBLE);
                    // The item is stored on the button so the shared click handler knows which
                    // video to play.
                    play.setTag(data);
                    play.setOnClickListener(this);
                } else {
                    play.setVisibility(View.GONE);
                    mask.setVisibility(View.GONE);
                    video_verify.setVisibility(View.GONE);
                }
                views.add(view);
            }
            notifyDataSetChanged();
        }
    }

    /** Every page is rebuilt by setImages, so the pager drops the views it holds and takes the new ones. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                try {
                    CarouselImage data = (CarouselImage) view.getTag();
                    Intent intent = new Intent(contextRef.get(), PlayVerifyVideoActivity.class);
                    intent.putExtra("video",  data.getVideoUrl());
                    // Any exception while building or starting the intent is caught and printed,
                    // so the tap then does nothing.
                    contextRef.get().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
