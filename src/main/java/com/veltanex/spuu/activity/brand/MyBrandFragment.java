/*
 * Shows one page of up to six brand tiles, picked from a nested brand list that is handed in
 * through the fragment arguments. newInstance stores a page index and the whole nested list in a
 * Bundle, and onCreate reads both back and builds an ImageLoader. onCreateView then inflates the
 * tile layout and puts a tap handler on each of the six image slots. Each handler opens
 * ImageDetailActivity with a flat index. Last, it fills the slots for as many brands as the page
 * holds. onCreate must run before onCreateView, because the view code uses the list and the loader
 * that onCreate sets.
 */
package com.veltanex.spuu.activity.brand;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.activity.mybrand.ImageDetailActivity;
import com.veltanex.spuu.model.Brand;
import com.veltanex.spuu.util.ImageUtil;
import com.veltanex.spuu.util.listview.cache.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * Each instance draws a single page. The page index and the nested list are the only inputs, and
 * they arrive through arguments rather than a constructor.
 */
public class MyBrandFragment extends Fragment {
    /**
     * Page index into mBrandListList, and the base of the flat index the tap handlers send. It is
     * 0 when the fragment has no arguments.
     */
    int position;
    /**
     * Outer list holds the pages; each inner list holds the brands shown together on one page.
     * Only inner sizes from 1 to 6 get their tiles filled in onCreateView.
     */
    List<List<Brand>> mBrandListList;
    /**
     * Created per fragment in onCreate and used only to load the small logo images into the tiles.
     */
    private ImageLoader mImageLoader;

    /**
     * Factory that puts both inputs under the keys "position" and "brandListList". onCreate reads
     * exactly these keys back, so renaming one side without the other leaves position at 0 or the
     * list null.
     */
    public static MyBrandFragment newInstance(int position, List<List<Brand>> brandListList) {
        MyBrandFragment myBrandFragment = new MyBrandFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        // Bundle only takes the list as a Serializable, so the passed list object must implement
        // it; a list type that does not throws ClassCastException here at runtime. An ArrayList
        // passes this check.
        args.putSerializable("brandListList", (Serializable) brandListList);
        // Arguments set here are what onCreate reads. They are also the place the fragment manager
        // keeps this data if it recreates the fragment.
        myBrandFragment.setArguments(args);
        return myBrandFragment;
    }

    /**
     * Reads the arguments into fields before any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is called twice in each of these lines. With no arguments, position falls
        // back to 0 and the list to null; onCreateView then fails at its first get on the null
        // list.
        position = getArguments() != null ? getArguments().getInt("position") : 0;
        // Unchecked cast of the stored Serializable back to the nested list type. It holds only as
        // long as newInstance is the way the key gets filled.
        mBrandListList = (List<List<Brand>>) (getArguments() != null ? getArguments().getSerializable("brandListList") : null);
        // The loader gets the host activity as its context; the fragment is attached by the time
        // onCreate runs, so getActivity returns the activity here.
        mImageLoader = new ImageLoader(getActivity());

    }

    /**
     * Builds the tile page in this order: inflate the layout, attach the six tap handlers, look up
     * the label and mark views, set the placeholder, then fill the slots according to the page
     * size.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the returned
        // view is attached by the fragment machinery.
        View layout = inflater.inflate(R.layout.brand_item, container, false);
        ImageView imageBrand01 = (ImageView) layout.findViewById(R.id.imageBrand01);
        // The page's brands. Declaring the variable final lets the anonymous handlers capture it.
        // A position at or beyond the outer list size throws IndexOutOfBoundsException here,
        // before any view is filled.
        final List<Brand> brands = mBrandListList.get(position);
        // Click listeners go on all six slots before the brand count is known. A slot past the
        // page's brand count ignores the tap. The anonymous
        // classes read the position field when clicked, so a later change to it would change the
        // index sent.
        imageBrand01.setOnClickListener(new View.OnClickListener() {
            // Slot 1 handler: acts only when the page holds at least one brand.
            @Override
            public void onClick(View v) {
                // Guard against an empty page: with zero brands the tap does nothing, rather than
                // starting the detail screen for a brand that is not shown.
                if (brands.size() <= 0) return;
                Intent intent = new Intent();
                // The flat index counts six per page plus the slot offset. On page 2, slot 1 sends
                // 2*6+0 = 12. This lines up with a brand's place in one flat list only when every
                // earlier page holds exactly six brands.
                intent.putExtra("position", position * 6 + 0);
                // The explicit class target uses getActivity as the context. A tap is only
                // delivered while the view is on screen, so the fragment is attached when this
                // runs.
                intent.setClass(getActivity(), ImageDetailActivity.class);
                startActivity(intent);
            }
        });

        ImageView imageBrand02 = (ImageView) layout.findViewById(R.id.imageBrand02);
        imageBrand02.setOnClickListener(new View.OnClickListener() {
            // Slot 2 handler: same steps as slot 1, with offset 1.
            @Override
            public void onClick(View v) {
                // Needs at least two brands. A page of one returns here, because 1 <= 1.
                if (brands.size() <= 1) return;
                Intent intent = new Intent();
                intent.putExtra("position", position * 6 + 1);
                intent.setClass(getActivity(), ImageDetailActivity.class);
                startActivity(intent);
            }
        });

        ImageView imageBrand03 = (ImageView) layout.findViewById(R.id.imageBrand03);
        imageBrand03.setOnClickListener(new View.OnClickListener() {
            // Slot 3 handler with offset 2.
            @Override
            public void onClick(View v) {
                // Needs at least three brands. For example, a page of two brands ignores taps
                // here.
                if (brands.size() <= 2) return;
                Intent intent = new Intent();
                intent.putExtra("position", position * 6 + 2);
                intent.setClass(getActivity(), ImageDetailActivity.class);
                startActivity(intent);
            }
        });

        ImageView imageBrand04 = (ImageView) layout.findViewById(R.id.imageBrand04);
        imageBrand04.setOnClickListener(new View.OnClickListener() {
            // Slot 4 handler with offset 3.
            @Override
            public void onClick(View v) {
                // Needs at least four brands. On page 1 with four brands it sends 1*6+3 = 9.
                if (brands.size() <= 3) return;
                Intent intent = new Intent();
                intent.putExtra("position", position * 6 + 3);
                intent.setClass(getActivity(), ImageDetailActivity.class);
                startActivity(intent);
            }
        });

        ImageView imageBrand05 = (ImageView) layout.findViewById(R.id.imageBrand05);
        imageBrand05.setOnClickListener(new View.OnClickListener() {
            // Slot 5 handler with offset 4.
            @Override
            public void onClick(View v) {
                // Needs at least five brands.
                if (brands.size() <= 4) return;
                Intent intent = new Intent();
                intent.putExtra("position", position * 6 + 4);
                intent.setClass(getActivity(), ImageDetailActivity.class);
                startActivity(intent);
            }
        });

        ImageView imageBrand06 = (ImageView) layout.findViewById(R.id.imageBrand06);
        imageBrand06.setOnClickListener(new View.OnClickListener() {
            // Slot 6 handler with offset 5; this is the largest index a page can send,
            // position*6+5.
            @Override
            public void onClick(View v) {
                // Needs a full page of six brands.
                if (brands.size() <= 5) return;
                Intent intent = new Intent();
                intent.putExtra("position", position * 6 + 5);
                intent.setClass(getActivity(), ImageDetailActivity.class);
                startActivity(intent);
            }
        });

        // Title labels, one per slot. A slot beyond the page size keeps whatever text the layout
        // gives it.
        TextView brandName01 = (TextView) layout.findViewById(R.id.brandName01);
        TextView brandName02 = (TextView) layout.findViewById(R.id.brandName02);
        TextView brandName03 = (TextView) layout.findViewById(R.id.brandName03);
        TextView brandName04 = (TextView) layout.findViewById(R.id.brandName04);
        TextView brandName05 = (TextView) layout.findViewById(R.id.brandName05);
        TextView brandName06 = (TextView) layout.findViewById(R.id.brandName06);

        // Marks that the switch makes visible only for a brand whose integral value is not 0. The
        // code never hides them, so their hidden starting state comes from the layout.
        ImageView imageIntegral01 = (ImageView) layout.findViewById(R.id.image_integral01);
        ImageView imageIntegral02 = (ImageView) layout.findViewById(R.id.image_integral02);
        ImageView imageIntegral03 = (ImageView) layout.findViewById(R.id.image_integral03);
        ImageView imageIntegral04 = (ImageView) layout.findViewById(R.id.image_integral04);
        ImageView imageIntegral05 = (ImageView) layout.findViewById(R.id.image_integral05);
        ImageView imageIntegral06 = (ImageView) layout.findViewById(R.id.image_integral06);

        // Marks tied to each brand's rest money text: shown when that text is anything other than
        // exactly "0.00".
        ImageView intImage01 = (ImageView) layout.findViewById(R.id.image_restmoney01);
        ImageView intImage02 = (ImageView) layout.findViewById(R.id.image_restmoney02);
        ImageView intImage03 = (ImageView) layout.findViewById(R.id.image_restmoney03);
        ImageView intImage04 = (ImageView) layout.findViewById(R.id.image_restmoney04);
        ImageView intImage05 = (ImageView) layout.findViewById(R.id.image_restmoney05);
        ImageView intImage06 = (ImageView) layout.findViewById(R.id.image_restmoney06);

        //消息个数
        TextView messageAmount1 = (TextView) layout.findViewById(R.id.ti_tx01_id);
        // Badges made visible, and given the count as text, only when a brand's message count is
        // not 0.
        TextView messageAmount2 = (TextView) layout.findViewById(R.id.ti_tx02_id);
        TextView messageAmount3 = (TextView) layout.findViewById(R.id.ti_tx03_id);
        TextView messageAmount4 = (TextView) layout.findViewById(R.id.ti_tx04_id);
        TextView messageAmount5 = (TextView) layout.findViewById(R.id.ti_tx05_id);
        TextView messageAmount6 = (TextView) layout.findViewById(R.id.ti_tx06_id);

        //默认图片
        Bitmap defaultBg = ImageUtil.readBitMap(getActivity(), R.drawable.default_brand);
        // Chooses by page size and fills slots 0 through size-1; every case repeats the same
        // per-slot steps. The defaultBg bitmap above is read once and shared by every filled slot.
        // A size of 0 or more than 6 matches no case, so all tiles stay exactly as inflated.
        switch (brands.size()) {
            case 1:
                // A zero count leaves the badge untouched. A count of 3 makes it visible and sets
                // its text to "3" through String.valueOf.
                if (brands.get(0).getMessageCount() != 0) {
                    messageAmount1.setVisibility(View.VISIBLE);
                    messageAmount1.setText(String.valueOf(brands.get(0).getMessageCount()));
                }

                // The placeholder goes in before the loader call. If the loader sets a cached
                // image at once, this order leaves the loaded image in place; the reverse order
                // would cover it with the placeholder.
                imageBrand01.setImageBitmap(defaultBg);

                // The calls differ only in the eighth argument: colored equal to 1 passes false,
                // and any other value, 0 or 2 alike, passes true. The remaining arguments stay
                // fixed across every slot.
                if (brands.get(0).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, true, false);
                }

                // The comparison is plain text with the literal on the left. A null rest money
                // therefore counts as different from "0.00" and shows the mark, and so do "0" or
                // "0.0".
                if (!"0.00".equals(brands.get(0).getRestMoney())) {
                    intImage01.setVisibility(View.VISIBLE);
                }

                // Any non-zero integral shows the mark, including a negative one.
                if (brands.get(0).getIntegral() != 0) {
                    imageIntegral01.setVisibility(View.VISIBLE);
                }

                // The title text goes straight to the label. With one brand, only slot 1 gets a
                // title, image and marks.
                brandName01.setText(brands.get(0).getTitle());
                break;
            // Two brands: the same steps as case 1, applied to slots 1 and 2 with list indexes 0
            // and 1.
            case 2:
                if (brands.get(0).getMessageCount() != 0) {
                    messageAmount1.setVisibility(View.VISIBLE);
                    messageAmount1.setText(String.valueOf(brands.get(0).getMessageCount()));
                }
                if (brands.get(1).getMessageCount() != 0) {
                    messageAmount2.setVisibility(View.VISIBLE);
                    messageAmount2.setText(String.valueOf(brands.get(1).getMessageCount()));
                }
                // Both filled slots get the shared placeholder before their logos load.
                imageBrand01.setImageBitmap(defaultBg);
                imageBrand02.setImageBitmap(defaultBg);

                // Per-slot choice of the eighth loader argument, made from each brand's own
                // colored value.
                if (brands.get(0).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, true, false);
                }

                if (brands.get(1).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, true, false);
                }

                // Rest money and integral marks are set slot by slot, each from its own brand.
                if (!"0.00".equals(brands.get(0).getRestMoney())) {
                    intImage01.setVisibility(View.VISIBLE);
                }

                if (brands.get(0).getIntegral() != 0) {
                    imageIntegral01.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(1).getRestMoney())) {
                    intImage02.setVisibility(View.VISIBLE);
                }

                if (brands.get(1).getIntegral() != 0) {
                    imageIntegral02.setVisibility(View.VISIBLE);
                }

                brandName01.setText(brands.get(0).getTitle());
                brandName02.setText(brands.get(1).getTitle());
                break;
            // Three brands: slots 1 to 3 use list indexes 0 to 2, and slots 4 to 6 keep their
            // inflated state.
            case 3:
                if (brands.get(0).getMessageCount() != 0) {
                    messageAmount1.setVisibility(View.VISIBLE);
                    messageAmount1.setText(String.valueOf(brands.get(0).getMessageCount()));
                }
                if (brands.get(1).getMessageCount() != 0) {
                    messageAmount2.setVisibility(View.VISIBLE);
                    messageAmount2.setText(String.valueOf(brands.get(1).getMessageCount()));
                }
                if (brands.get(2).getMessageCount() != 0) {
                    messageAmount3.setVisibility(View.VISIBLE);
                    messageAmount3.setText(String.valueOf(brands.get(2).getMessageCount()));
                }
                // Placeholders are set for the three filled slots only.
                imageBrand01.setImageBitmap(defaultBg);
                imageBrand02.setImageBitmap(defaultBg);
                imageBrand03.setImageBitmap(defaultBg);

                if (brands.get(0).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, true, false);
                }

                if (brands.get(1).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, true, false);
                }

                if (brands.get(2).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(2).getImgLogoSmall(), imageBrand03, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(2).getImgLogoSmall(), imageBrand03, null, null, false, false, 0, true, false);
                }

                // The same textual "0.00" test as the other cases, applied per brand.
                if (!"0.00".equals(brands.get(0).getRestMoney())) {
                    intImage01.setVisibility(View.VISIBLE);
                }

                if (brands.get(0).getIntegral() != 0) {
                    imageIntegral01.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(1).getRestMoney())) {
                    intImage02.setVisibility(View.VISIBLE);
                }

                if (brands.get(1).getIntegral() != 0) {
                    imageIntegral02.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(2).getRestMoney())) {
                    intImage03.setVisibility(View.VISIBLE);
                }

                if (brands.get(2).getIntegral() != 0) {
                    imageIntegral03.setVisibility(View.VISIBLE);
                }

                brandName01.setText(brands.get(0).getTitle());
                brandName02.setText(brands.get(1).getTitle());
                brandName03.setText(brands.get(2).getTitle());

                break;
            // Four brands: slots 1 to 4 filled with the same steps.
            case 4:
                if (brands.get(0).getMessageCount() != 0) {
                    messageAmount1.setVisibility(View.VISIBLE);
                    messageAmount1.setText(String.valueOf(brands.get(0).getMessageCount()));
                }
                if (brands.get(1).getMessageCount() != 0) {
                    messageAmount2.setVisibility(View.VISIBLE);
                    messageAmount2.setText(String.valueOf(brands.get(1).getMessageCount()));
                }
                if (brands.get(2).getMessageCount() != 0) {
                    messageAmount3.setVisibility(View.VISIBLE);
                    messageAmount3.setText(String.valueOf(brands.get(2).getMessageCount()));
                }
                if (brands.get(3).getMessageCount() != 0) {
                    messageAmount4.setVisibility(View.VISIBLE);
                    messageAmount4.setText(String.valueOf(brands.get(3).getMessageCount()));
                }
                // Four placeholders, one per filled slot.
                imageBrand01.setImageBitmap(defaultBg);
                imageBrand02.setImageBitmap(defaultBg);
                imageBrand03.setImageBitmap(defaultBg);
                imageBrand04.setImageBitmap(defaultBg);

                if (brands.get(0).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, true, false);
                }

                if (brands.get(1).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, true, false);
                }

                if (brands.get(2).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(2).getImgLogoSmall(), imageBrand03, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(2).getImgLogoSmall(), imageBrand03, null, null, false, false, 0, true, false);
                }

                if (brands.get(3).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(3).getImgLogoSmall(), imageBrand04, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(3).getImgLogoSmall(), imageBrand04, null, null, false, false, 0, true, false);
                }

                // The marks for slots 1 to 4 follow their brands' rest money and integral values.
                if (!"0.00".equals(brands.get(0).getRestMoney())) {
                    intImage01.setVisibility(View.VISIBLE);
                }

                if (brands.get(0).getIntegral() != 0) {
                    imageIntegral01.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(1).getRestMoney())) {
                    intImage02.setVisibility(View.VISIBLE);
                }

                if (brands.get(1).getIntegral() != 0) {
                    imageIntegral02.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(2).getRestMoney())) {
                    intImage03.setVisibility(View.VISIBLE);
                }

                if (brands.get(2).getIntegral() != 0) {
                    imageIntegral03.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(3).getRestMoney())) {
                    intImage04.setVisibility(View.VISIBLE);
                }

                if (brands.get(3).getIntegral() != 0) {
                    imageIntegral04.setVisibility(View.VISIBLE);
                }

                brandName01.setText(brands.get(0).getTitle());
                brandName02.setText(brands.get(1).getTitle());
                brandName03.setText(brands.get(2).getTitle());
                brandName04.setText(brands.get(3).getTitle());
                break;
            // Five brands: only slot 6 keeps its inflated state.
            case 5:
                if (brands.get(0).getMessageCount() != 0) {
                    messageAmount1.setVisibility(View.VISIBLE);
                    messageAmount1.setText(String.valueOf(brands.get(0).getMessageCount()));
                }
                if (brands.get(1).getMessageCount() != 0) {
                    messageAmount2.setVisibility(View.VISIBLE);
                    messageAmount2.setText(String.valueOf(brands.get(1).getMessageCount()));
                }
                if (brands.get(2).getMessageCount() != 0) {
                    messageAmount3.setVisibility(View.VISIBLE);
                    messageAmount3.setText(String.valueOf(brands.get(2).getMessageCount()));
                }
                if (brands.get(3).getMessageCount() != 0) {
                    messageAmount4.setVisibility(View.VISIBLE);
                    messageAmount4.setText(String.valueOf(brands.get(3).getMessageCount()));
                }
                if (brands.get(4).getMessageCount() != 0) {
                    messageAmount5.setVisibility(View.VISIBLE);
                    messageAmount5.setText(String.valueOf(brands.get(4).getMessageCount()));
                }
                // Placeholders are set for slots 1 to 5.
                imageBrand01.setImageBitmap(defaultBg);
                imageBrand02.setImageBitmap(defaultBg);
                imageBrand03.setImageBitmap(defaultBg);
                imageBrand04.setImageBitmap(defaultBg);
                imageBrand05.setImageBitmap(defaultBg);

                if (brands.get(0).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, true, false);
                }

                if (brands.get(1).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, true, false);
                }

                if (brands.get(2).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(2).getImgLogoSmall(), imageBrand03, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(2).getImgLogoSmall(), imageBrand03, null, null, false, false, 0, true, false);
                }

                if (brands.get(3).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(3).getImgLogoSmall(), imageBrand04, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(3).getImgLogoSmall(), imageBrand04, null, null, false, false, 0, true, false);
                }

                if (brands.get(4).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(4).getImgLogoSmall(), imageBrand05, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(4).getImgLogoSmall(), imageBrand05, null, null, false, false, 0, true, false);
                }

                // The marks for slots 1 to 5 use the same tests as the other cases.
                if (!"0.00".equals(brands.get(0).getRestMoney())) {
                    intImage01.setVisibility(View.VISIBLE);
                }

                if (brands.get(0).getIntegral() != 0) {
                    imageIntegral01.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(1).getRestMoney())) {
                    intImage02.setVisibility(View.VISIBLE);
                }

                if (brands.get(1).getIntegral() != 0) {
                    imageIntegral02.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(2).getRestMoney())) {
                    intImage03.setVisibility(View.VISIBLE);
                }

                if (brands.get(2).getIntegral() != 0) {
                    imageIntegral03.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(3).getRestMoney())) {
                    intImage04.setVisibility(View.VISIBLE);
                }

                if (brands.get(3).getIntegral() != 0) {
                    imageIntegral04.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(4).getRestMoney())) {
                    intImage05.setVisibility(View.VISIBLE);
                }

                if (brands.get(4).getIntegral() != 0) {
                    imageIntegral05.setVisibility(View.VISIBLE);
                }

                brandName01.setText(brands.get(0).getTitle());
                brandName02.setText(brands.get(1).getTitle());
                brandName03.setText(brands.get(2).getTitle());
                brandName04.setText(brands.get(3).getTitle());
                brandName05.setText(brands.get(4).getTitle());
                break;
            // Full page: all six slots get a badge check, placeholder, logo, marks and title. It
            // is the only case that touches the slot 6 views.
            case 6:
                if (brands.get(0).getMessageCount() != 0) {
                    messageAmount1.setVisibility(View.VISIBLE);
                    messageAmount1.setText(String.valueOf(brands.get(0).getMessageCount()));
                }
                if (brands.get(1).getMessageCount() != 0) {
                    messageAmount2.setVisibility(View.VISIBLE);
                    messageAmount2.setText(String.valueOf(brands.get(1).getMessageCount()));
                }
                if (brands.get(2).getMessageCount() != 0) {
                    messageAmount3.setVisibility(View.VISIBLE);
                    messageAmount3.setText(String.valueOf(brands.get(2).getMessageCount()));
                }
                if (brands.get(3).getMessageCount() != 0) {
                    messageAmount4.setVisibility(View.VISIBLE);
                    messageAmount4.setText(String.valueOf(brands.get(3).getMessageCount()));
                }
                if (brands.get(4).getMessageCount() != 0) {
                    messageAmount5.setVisibility(View.VISIBLE);
                    messageAmount5.setText(String.valueOf(brands.get(4).getMessageCount()));
                }
                if (brands.get(5).getMessageCount() != 0) {
                    messageAmount6.setVisibility(View.VISIBLE);
                    messageAmount6.setText(String.valueOf(brands.get(5).getMessageCount()));
                }

                // All six slots show the placeholder until their logos arrive.
                imageBrand01.setImageBitmap(defaultBg);
                imageBrand02.setImageBitmap(defaultBg);
                imageBrand03.setImageBitmap(defaultBg);
                imageBrand04.setImageBitmap(defaultBg);
                imageBrand05.setImageBitmap(defaultBg);
                imageBrand06.setImageBitmap(defaultBg);

                if (brands.get(0).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(0).getImgLogoSmall(), imageBrand01, null, null, false, false, 0, true, false);
                }

                if (brands.get(1).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(1).getImgLogoSmall(), imageBrand02, null, null, false, false, 0, true, false);
                }

                if (brands.get(2).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(2).getImgLogoSmall(), imageBrand03, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(2).getImgLogoSmall(), imageBrand03, null, null, false, false, 0, true, false);
                }

                if (brands.get(3).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(3).getImgLogoSmall(), imageBrand04, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(3).getImgLogoSmall(), imageBrand04, null, null, false, false, 0, true, false);
                }

                if (brands.get(4).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(4).getImgLogoSmall(), imageBrand05, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(4).getImgLogoSmall(), imageBrand05, null, null, false, false, 0, true, false);
                }

                if (brands.get(5).getColored() == 1) {
                    mImageLoader.DisplayImage(brands.get(5).getImgLogoSmall(), imageBrand06, null, null, false, false, 0, false, false);
                } else {
                    mImageLoader.DisplayImage(brands.get(5).getImgLogoSmall(), imageBrand06, null, null, false, false, 0, true, false);
                }

                // The marks for all six slots, each from the brand at the same index.
                if (!"0.00".equals(brands.get(0).getRestMoney())) {
                    intImage01.setVisibility(View.VISIBLE);
                }

                if (brands.get(0).getIntegral() != 0) {
                    imageIntegral01.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(1).getRestMoney())) {
                    intImage02.setVisibility(View.VISIBLE);
                }

                if (brands.get(1).getIntegral() != 0) {
                    imageIntegral02.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(2).getRestMoney())) {
                    intImage03.setVisibility(View.VISIBLE);
                }

                if (brands.get(2).getIntegral() != 0) {
                    imageIntegral03.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(3).getRestMoney())) {
                    intImage04.setVisibility(View.VISIBLE);
                }

                if (brands.get(3).getIntegral() != 0) {
                    imageIntegral04.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(4).getRestMoney())) {
                    intImage05.setVisibility(View.VISIBLE);
                }

                if (brands.get(4).getIntegral() != 0) {
                    imageIntegral05.setVisibility(View.VISIBLE);
                }

                if (!"0.00".equals(brands.get(5).getRestMoney())) {
                    intImage06.setVisibility(View.VISIBLE);
                }

                if (brands.get(5).getIntegral() != 0) {
                    imageIntegral06.setVisibility(View.VISIBLE);
                }

                // Titles for all six slots, in list order.
                brandName01.setText(brands.get(0).getTitle());
                brandName02.setText(brands.get(1).getTitle());
                brandName03.setText(brands.get(2).getTitle());
                brandName04.setText(brands.get(3).getTitle());
                brandName05.setText(brands.get(4).getTitle());
                brandName06.setText(brands.get(5).getTitle());
                break;
        }

        // Returns the filled layout. Its image loads can still be in progress when it is returned.
        return layout;
    }
}
