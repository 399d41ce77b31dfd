/*
 * Lists categories in one of two modes, picked by the typeCategory value given at construction:
 * TYPE_CATEGORY or any other value for subcategories. getItemViewType chooses one of five row
 * layouts per item. A title item always gets the title row. Other items get a plain or an image
 * row, depending on whether the category has an image. onCreateViewHolder maps each view type to a
 * Holder subclass's create factory, and onBindViewHolder hands the category to that holder's show.
 * Every row except titles forwards clicks to the shared CategoryListListener.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.CircularTextView;
import br.com.mibevel.provider.model.Category;
import br.com.mibevel.utils.ui.widget.MibevelTextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    /**
     * These are compared against typeCategory in getItemViewType. They are not the view type codes
     * below.
     */
    public static int TYPE_CATEGORY = 0;
    public static int TYPE_SUBCATEGORY = 1;

    private Context context;
    private List<Category> categories;
    private CategoryListListener listener;
    /**
     * These are the view type codes returned by getItemViewType and switched on in
     * onCreateViewHolder, so each one needs a matching case.
     */
    private final int VT_CATEGORY = 0;
    private final int VT_CATEGORY_IMAGE = 1;
    private final int VT_SUBCATEGORY = 2;
    private final int VT_SUBCATEGORY_IMAGE = 3;
    private final int VT_TITLE = 4;
    private int typeCategory = 0;

    public CategoryAdapter(Context context, CategoryListListener listener, List<Category> categories, int typeCategory) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        this.typeCategory = typeCategory;
    }

    @Override
    public int getItemViewType(int position) {
        // The title check comes first, so a title row ignores both the mode and the image.
        Category category = categories.get(position);
        if (category.isTitle()) {
            return VT_TITLE;
        } else {
            if (typeCategory == TYPE_CATEGORY) {
                if (TextUtils.isEmpty(category.getImage())) {
                    return VT_CATEGORY;
                } else {
                    return VT_CATEGORY_IMAGE;
                }
            } else {
                // Any typeCategory other than TYPE_CATEGORY lands here. For example, a subcategory
                // with a non-empty image gives VT_SUBCATEGORY_IMAGE.
                if (TextUtils.isEmpty(category.getImage())) {
                    return VT_SUBCATEGORY;
                } else {
                    return VT_SUBCATEGORY_IMAGE;
                }
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VT_CATEGORY:
                return HolderCategory.create(context, parent, listener);
            case VT_CATEGORY_IMAGE:
                return HolderCategoryImage.create(context, parent, listener);
            case VT_SUBCATEGORY:
                return HolderSubcategory.create(context, parent, listener);
            case VT_SUBCATEGORY_IMAGE:
                return HolderSubcategoryImage.create(context, parent, listener);
            case VT_TITLE:
            // An unknown view type falls back to a title row, which shows only the name and sets
            // no click.
            default:
                return HolderTitle.create(context, parent, listener);
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The holder was created for this position's view type, so show always receives a category
        // of the matching kind.
        holder.show(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    public static class HolderCategory extends Holder {
        private final CircularTextView icon;

        public HolderCategory(View itemView, CategoryListListener listener) {
            super(itemView, listener);
            icon = itemView.findViewById(R.id.adapter_category_icon);
        }

        public static Holder create(Context context, ViewGroup parent, CategoryListListener listener) {
            return new HolderCategory(LayoutInflater.from(context).inflate(R.layout.adapter_category, parent, false), listener);
        }

        @Override
        public void show(Category category) {
            setOnClick(category);
            name.setText(category.getName());
            // A null icon, an empty icon and a single-space icon all hide the icon view. A visible
            // icon always has non-empty text.
            if (category.getIcon() == null || category.getIcon().isEmpty() || category.getIcon().equals(" ")) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                // The shared icon font is applied only when Methods.getMibevelFont finds one;
                // otherwise the view keeps its current typeface.
                icon.setSolidColor(R.color.color_gray);
                Typeface fontMibevel = Methods.getMibevelFont(icon.getContext());
                if (fontMibevel != null) {
                    icon.setTypeface(fontMibevel);
                }
                icon.setText(category.getIcon() == null ? "" : category.getIcon());
            }
        }
    }

    public static class HolderCategoryImage extends Holder {
        final ImageView image;

        public HolderCategoryImage(View itemView, CategoryListListener listener) {
            super(itemView, listener);
            image = itemView.findViewById(R.id.adapter_category_image);
        }

        public static Holder create(Context context, ViewGroup parent, CategoryListListener listener) {
            return new HolderCategoryImage(LayoutInflater.from(context).inflate(R.layout.adapter_category_image, parent, false), listener);
        }

        @Override
        public void show(Category category) {
            setOnClick(category);
            name.setText(category.getName());
            // Picasso loads the image URL asynchronously, and fit with centerInside scales it down
            // to fit inside the ImageView's measured bounds.
            Picasso.with(image.getContext())
                    .load(category.getImage())
                    .fit()
                    .centerInside()
                    .into(image);
        }
    }

    public static class HolderSubcategory extends Holder {

        public HolderSubcategory(View itemView, CategoryListListener listener) {
            super(itemView, listener);
        }

        public static Holder create(Context context, ViewGroup parent, CategoryListListener listener) {
            return new HolderSubcategory(LayoutInflater.from(context).inflate(R.layout.adapter_subcategory, parent, false), listener);
        }

        @Override
        public void show(Category category) {
            setOnClick(category);
            name.setText(category.getName());
            // The cast needs the adapter_subcategory layout to declare its name view as
            // MibevelTextView.
            MibevelTextView mibevelTextViewName = (MibevelTextView) name;
            // A highlighted subcategory calls setColor with 0. Any other subcategory calls
            // setColor with 4 and the dark gray resource color.
            if (category.isHighlight()) {
                mibevelTextViewName.setColor(0);
            } else {
                mibevelTextViewName.setColor(4, ContextCompat.getColor(mibevelTextViewName.getContext(), R.color.dark_gray));
            }
        }
    }

    public static class HolderSubcategoryImage extends Holder {
        private final ImageView image;

        public HolderSubcategoryImage(View itemView, CategoryListListener listener) {
            super(itemView, listener);
            image = itemView.findViewById(R.id.adapter_category_image);
        }

        public static Holder create(Context context, ViewGroup parent, CategoryListListener listener) {
            return new HolderSubcategoryImage(LayoutInflater.from(context).inflate(R.layout.adapter_subcategory_image, parent, false), listener);
        }

        @Override
        public void show(Category category) {
            setOnClick(category);
            name.setText(category.getName());
            Picasso.with(image.getContext())
                    .load(category.getImage())
                    .fit()
                    .centerInside()
                    .into(image);
        }
    }

    /**
     * No click listener is set here. Because RecyclerView only recycles a holder into rows of its
     * own view type, a title row never inherits a listener from an item row.
     */
    public static class HolderTitle extends Holder {
        public HolderTitle(View itemView, CategoryListListener listener) {
            super(itemView, listener);
        }

        public static Holder create(Context context, ViewGroup parent, CategoryListListener listener) {
            return new HolderTitle(LayoutInflater.from(context).inflate(R.layout.adapter_category_title, parent, false), listener);
        }

        @Override
        public void show(Category category) {
            name.setText(category.getName());
        }
    }

    /**
     * Every subclass inflates a layout that holds a TextView with the id adapter_category_name,
     * which this constructor looks up once.
     */
    public static abstract class Holder extends RecyclerView.ViewHolder {
        protected final TextView name;
        protected final CategoryListListener listener;

        public Holder(View itemView, CategoryListListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.adapter_category_name);
            this.listener = listener;
        }

        public abstract void show(Category category);

        /**
         * The listener captures the category bound this time. Calling this again on a recycled
         * holder replaces the earlier listener, so a click always reports the current item.
         */
        protected void setOnClick(final Category category) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed, and clicks are then ignored.
                    if (listener != null) {
                        listener.clickItem(category);
                    }
                }
            });
        }
    }

    public interface CategoryListListener {
        void clickItem(Category element);
    }
}
