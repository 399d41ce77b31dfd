/*
 * Shows a list of categories as an icon in a circle above a name. Every bind restyles the icon,
 * loads the icon font and sets the click behaviour. Clicking an icon opens one of three
 * CategoryActivity screens. The "+" icon opens the full category screen. A category with
 * subcategories opens its subcategory list, and any other category is redirected.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.CategoryActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.widget.CircularTextView;
import br.com.mibevel.provider.model.Category;

import java.io.File;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.Holder> {

    private Context context;
    private List<Category> categories;

    public CategoryListAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category_list, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The stroke and fill are set on every bind rather than once per holder, so each row gets
        // the same look after recycling.
        holder.categoryIcon.setStrokeWidth(2);
        holder.categoryIcon.setStrokeColor("#c3c4cb");
        holder.categoryIcon.setSolidColor("#ffffff");

        final Category category = categories.get(position);

        // getName must be non-null, since both trim and length are called on it.
        holder.name.setText(category.getName().trim());
        if (!TextUtils.isEmpty(category.getIcon())) {
            holder.categoryIcon.setText(category.getIcon());
        } else {
            holder.categoryIcon.setText(R.string.default_category_item);
        }

        // For example, a 13-letter single word gets one line, while a name with any space gets two
        // lines and can wrap.
        if (category.getName().length() > 10 && category.getName().indexOf(' ') == -1) {
            holder.name.setMaxLines(1);
        } else {
            holder.name.setMaxLines(2);
        }

        // The font file downloaded into the app's files directory is preferred. If the file is
        // missing, or createFromFile throws, the bundled asset font is used instead.
        File file = new File(context.getFilesDir().toString() + "/mibevelFiles/mibevel-font.ttf");
        if (file.exists()) {
            Typeface fontTypeface = null;
            try {
                fontTypeface = Typeface.createFromFile(context.getFilesDir().toString() + "/mibevelFiles/mibevel-font.ttf");
                holder.categoryIcon.setTypeface(fontTypeface);
            } catch (Exception e) {
                fontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/mibevelFont.ttf");
                holder.categoryIcon.setTypeface(fontTypeface);
            }
        } else {
            Typeface fontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/mibevelFont.ttf");
            holder.categoryIcon.setTypeface(fontTypeface);
        }

        // Title rows get no click listener; any listener left from an earlier bind is cleared.
        if (!category.isTitle()) {
            holder.categoryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comparison is case-insensitive but exact, so an icon of " +" with a
                    // leading space is treated as an ordinary category.
                    if ("+".equalsIgnoreCase(category.getIcon())) {
                        startCategories();
                    } else {
                        onClickCategory(category);
                    }
                }
            });
        } else {
            holder.categoryIcon.setOnClickListener(null);
        }
    }

    /**
     * This is protected, so a subclass can change where a category click leads.
     */
    protected void onClickCategory(Category category) {
        // A null or empty subcategory list both take the redirect path.
        if (category.getSubCategories() != null && category.getSubCategories().size() > 0) {
            CategoryActivity.startSubCategories(context, category);
        } else {
            CategoryActivity.startRedirect(context, category);
        }
    }

    private void startCategories() {
        Intent intent = new Intent(context, CategoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private TextView name;
        private CircularTextView categoryIcon;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.adapter_category_list_name);
            categoryIcon = itemView.findViewById(R.id.categoryIcon);
        }
    }

}
