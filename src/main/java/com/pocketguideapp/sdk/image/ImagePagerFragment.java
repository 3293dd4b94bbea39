/*
 * Keeps its own list of image resources that setImages can replace at any time, before or after
 * the view exists. The pager's adapter reads that list directly, so a refresh only needs
 * notifyDataSetChanged. Each page is an ImageView made on demand and filled by the image loader.
 * The pager reference is dropped when the view is destroyed.
 */
package com.pocketguideapp.sdk.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pocketguideapp.sdk.di.Injector;
import com.pocketguideapp.sdk.resource.Resource;
import com.pocketguideapp.sdk.resource.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Pages through images, one per page; the images may be given before the view exists.
 */
public class ImagePagerFragment extends Fragment {

    @Inject
    ImageLoader imageLoader;

    private final List<Resource> images = new ArrayList<Resource>();
    private ViewPager pager;

    /**
     * @param references the images' references or urls, as the resource factory takes them
     */
    public void setImages(ResourceFactory resourceFactory, List<String> references) {
        images.clear();
        for (String reference : references) {
            images.add(resourceFactory.getResource(reference));
        }
        // Without a pager, before onCreateView or after onDestroyView, only the list changes, and
        // the next view reads it when it is built.
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection happens here rather than on attach, so imageLoader is null until the view is
        // made; only the adapter uses it.
        Injector.get(getActivity()).inject(this);
        pager = new ViewPager(inflater.getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page's key, so comparing by
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageLoader.load(images.get(position), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return pager;
    }

    @Override
    public void onDestroyView() {
        // Dropping the pager makes later setImages calls skip the refresh of a view that is gone.
        pager = null;
        super.onDestroyView();
    }
}
