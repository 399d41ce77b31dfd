/*
 * Shows a list of items grouped under headers and returns the one the user taps. Callers build the
 * launch intent with createFor, which serializes the items to JSON together with their class name;
 * onCreate rebuilds them with Gson and reflection and feeds them to GroupedListAdapter, and
 * onItemChoose sends the chosen item back as JSON under RESULT_KEY and finishes. Grouping is
 * carried only by each item's parent display text.
 */
package br.com.mibevel.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.provider.model.GroupedListItem;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupedListActivity extends MibevelBaseActivity implements GroupedListAdapter.Listener {
    private static final String LIST_KEY = "ListKey";
    private static final String LIST_CLASS = "ListClass";
    private static final String SCREEN_TITLE = "Scr3eNtit1e";
    public static final String RESULT_KEY = "ResultKey";

    /**
     * Items travel as a JSON string with the class name sent alongside, so the receiving side can
     * restore the concrete element type.
     */
    public static <T extends GroupedListItem> Intent createFor(Context context, String screenTitle, List<T> list, Class<T> itemClass) {
        Intent intent = new Intent(context, GroupedListActivity.class);
        intent.putExtra(SCREEN_TITLE, screenTitle);
        intent.putExtra(LIST_KEY, new Gson().toJson(list));
        intent.putExtra(LIST_CLASS, itemClass.getName());
        return intent;
    }

    /**
     * Flattens the map into one list, stamping each of the caller's items with its group key as
     * parent display. Groups follow the map's iteration order, e.g. {Fruit:[apple, pear],
     * Dairy:[milk]} gives apple, pear, milk, and the adapter then shows headers before apple and
     * milk.
     */
    public static <T extends GroupedListItem> Intent createFor(Context context, String screenTitle, Map<String, List<T>> groupedList, Class<T> itemClass) {
        // A raw list lets the items, read as GroupedListItem, be passed on as List<T> through an
        // unchecked conversion.
        List list = new ArrayList<>();
        for (Map.Entry<String, List<T>> entry : groupedList.entrySet()) {
            for (GroupedListItem item : entry.getValue()) {
                item.setParentDisplay(entry.getKey());
                list.add(item);
            }
        }
        return GroupedListActivity.createFor(context, screenTitle, list, itemClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_list);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(SCREEN_TITLE));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.incident_type_list);
        list.setHasFixedSize(true);
        list.setLayoutManager(layoutManager);

        // Missing extras or an unloadable class come back as null, and the screen closes instead
        // of showing an empty list.
        List<GroupedListItem> itemList = getItemsFromIntent();
        if (itemList == null) {
            Log.e(getClass().getSimpleName(), "Erro ao obter a lista da Intent");
            finish();
            return;
        }

        GroupedListAdapter adapter = new GroupedListAdapter(itemList, this);
        list.setAdapter(adapter);
    }

    protected List<GroupedListItem> getItemsFromIntent() {
        if (getIntent() == null || !getIntent().hasExtra(LIST_KEY) || !getIntent().hasExtra(LIST_CLASS)
                || TextUtils.isEmpty(getIntent().getStringExtra(LIST_KEY))
                || TextUtils.isEmpty(getIntent().getStringExtra(LIST_CLASS))) {
            return null;
        }

        String className = getIntent().getStringExtra(LIST_CLASS);
        Class itemClass;
        try {
            itemClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }

        // Gson needs the full ArrayList<itemClass> type to create instances of the concrete class;
        // without the element class it could not build them.
        return new Gson().fromJson(getIntent().getStringExtra(LIST_KEY), new ParameterizedListType(itemClass));
    }

    @Override
    public void onItemChoose(GroupedListItem item) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, new Gson().toJson(item));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Minimal ParameterizedType describing ArrayList<type>, built at runtime because the element
     * class is only known from the intent.
     */
    private static final class ParameterizedListType implements ParameterizedType {
        private final Type type;

        private ParameterizedListType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
