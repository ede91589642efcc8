/*
 * Builds and caches the OLL and PLL group lists from two raw JSON resources, and merges each item
 * with stored state from DatabaseHelper and a per-item color from preferences. Each list loads on
 * first request and then stays cached. Loading also records, for every item name, a Setting that
 * holds its list type, group index and item index. Lookups by name use that map to index straight
 * into the cached lists, while lookups by group id pick the list from the id's first three
 * letters.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.services;

import android.content.Context;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Marker;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Setting;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LayerRepository {
    private ArrayList<Variant> ollGroups = null;
    private ArrayList<Variant> pllGroups = null;
    /**
     * Item name to location for both lists. Only loadGroups fills it, so it stays empty until a
     * list is loaded, and a name that appears twice keeps its later position.
     */
    private HashMap<String, Setting> layerReferences = null;
    private Context context;
    private DatabaseHelper database;
    private static LayerRepository instance;

    /**
     * Nothing loads here; getOllGroups and getPllGroups load on first access.
     */
    private LayerRepository(Context context) {
        this.context = context;
        database = new DatabaseHelper(this.context);
        layerReferences = new HashMap<String, Setting>();
    }

    /**
     * Lazy singleton; the first caller's context is kept and contexts passed later are ignored.
     */
    public static LayerRepository getInstance(Context context) {
        if(LayerRepository.instance == null) {
            LayerRepository.instance = new LayerRepository(context);
        }

        return LayerRepository.instance;
    }

    /**
     * group 1 reads the OLL resource and 2 the PLL one; any other value opens nothing and returns
     * an empty list. A group is added only after all its items are parsed, so on a JSONException
     * only the groups finished so far are returned.
     */
    private ArrayList<Variant> loadGroups(int group) {
        ArrayList<Variant> variants = new ArrayList<Variant>();
        InputStream inputStream = null;
        String rawJson = null;

        try {

            if(group == 1) {
                inputStream = this.context.getResources().openRawResource(R.raw.oll);
            }

            if(group == 2) {
                inputStream = this.context.getResources().openRawResource(R.raw.pll);
            }

            if (inputStream != null) {
                rawJson = IOUtils.toString(inputStream);

                try {
                    JSONArray list = new JSONArray(rawJson);

                    for(int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        Variant variant = new Variant();

                        if(group == 1) {
                            variant.setType(Variant.TYPE_OLL);
                        }

                        if(group == 2) {
                            variant.setType(Variant.TYPE_PLL);
                        }

                        variant.setTitle(item.getString("groupId"));
                        variant.setSubtitle(item.getString("groupName"));
                        variant.setFavoriteId(database.findLayerFavoriteId(variant.getTitle()));

                        JSONArray subList = item.getJSONArray("groupItems");
                        ArrayList<Group> items = new ArrayList<Group>();

                        for(int j = 0; j < subList.length(); j++) {
                            JSONObject subItem = subList.getJSONObject(j);
                            Group layer = new Group();
                            layer.setName(subItem.getString("imageIdName"));
                            // getIdentifier looks the drawable up by name at run time and returns
                            // 0 when none exists, so a JSON name with no matching drawable gives
                            // resource id 0.
                            layer.setImageResource(this.context.getResources().getIdentifier(subItem.getString("imageIdName"), "drawable", this.context.getPackageName()));

                            JSONArray baseAlgorithms = subItem.getJSONArray("baseAlgorithms");

                            for(int k = 0; k < baseAlgorithms.length(); k++) {
                                String tag = baseAlgorithms.getString(k);
                                layer.getBaseAlgorithms().add(tag);
                            }

                            // Cases come from the database, not the JSON, and refreshItem reloads
                            // just this value later.
                            layer.setCases(database.getAlgorithmsForLayer(layer.getName()));

                            JSONArray resolveImages = subItem.getJSONArray("imagesWithinResolve");

                            for(int k = 0; k < resolveImages.length(); k++) {
                                JSONObject resolveImage = resolveImages.getJSONObject(k);

                                Marker marker = new Marker();
                                marker.setName(resolveImage.getString("imageIdName"));
                                marker.setImageResource(this.context.getResources().getIdentifier(resolveImage.getString("imageIdName"), "drawable", this.context.getPackageName()));
                                marker.setRotation(resolveImage.getInt("rotate"));

                                layer.getItems().add(marker);
                            }

                            layer.setLearned(database.isLayerLearned(layer.getName()));
                            layer.setFavoriteId(database.findGroupFavoriteId(layer.getName()));


                            // The flag is optional in the JSON and defaults to false.
                            if (subItem.has("is2LookAlgorithm")) {
                                layer.setTwoLookAlgorithm(subItem.getBoolean("is2LookAlgorithm"));
                            } else {
                                layer.setTwoLookAlgorithm(false);
                            }

                            // The preference key is built from the item name; -1 means no color is
                            // stored.
                            int color = Prefs.getIntPreference(this.context, "single_layer_colorize_" + layer.getName(), -1);
                            layer.setColor(color);

                            if(layer.getColor() != -1) {

                            }

                            items.add(layer);

                            Setting reference = new Setting();
                            reference.setName(layer.getName());
                            // The category position is the group index and position is the item
                            // index within that group. getItemByKey and getAlgorithmName index the
                            // lists with these values.
                            reference.setCategoryPosition(i);
                            reference.setPosition(j);

                            if(group == 1) {
                                reference.setLayerType("layer_type_oll");
                            }

                            if(group == 2) {
                                reference.setLayerType("layer_type_pll");
                            }

                            this.layerReferences.put(layer.getName(), reference);
                        }

                        variant.setItems(items);
                        variants.add(variant);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return variants;
    }

    /**
     * A list not loaded yet is loaded first, so names of both lists are found. Unknown names
     * return null.
     */
    public Setting getLayerReference(String layerName) {
        if(this.ollGroups == null || this.pllGroups == null) {
            this.getOllGroups();
            this.getPllGroups();
        }

        return this.layerReferences.get(layerName);
    }

    /**
     * Walks the map's keys in HashMap iteration order, which is unrelated to load order. Returns
     * null when position is out of range or nothing is loaded yet, because an empty map never
     * reaches getItemByKey and so never triggers loading.
     */
    public Group getItemAt(int position) {
        Group item  = null;
        int i = 0;

        for(String key: layerReferences.keySet()) {
            if(i == position) {
                item = getItemByKey(key);
                break;
            }

            i++;
        }

        return item;
    }

    public ArrayList<Variant> getOllGroups() {
        if (this.ollGroups != null) {
            return this.ollGroups;
        }
        this.ollGroups = this.loadGroups(1);
        return this.ollGroups;
    }

    /**
     * Resolves a name through its reference, loading both lists first if needed; unknown names or
     * an unknown layer type give null.
     */
    public Group getItemByKey(String key) {
        Setting reference = this.getLayerReference(key);
        Group item = null;

        if(reference == null) {
            return null;
        }

        switch(reference.getLayerType()) {
            case "layer_type_oll":
                item = this.getOllGroups().get(reference.getCategoryPosition()).getItems().get(reference.getPosition());
                break;
            case "layer_type_pll":
                item =  this.getPllGroups().get(reference.getCategoryPosition()).getItems().get(reference.getPosition());
                break;
        }

        return item;
    }

    public ArrayList<Variant> getPllGroups() {
        if (this.pllGroups != null) {
            return this.pllGroups;
        }
        this.pllGroups = this.loadGroups(2);
        return this.pllGroups;
    }

    /**
     * The first three characters of id choose the list, so id must be at least three characters
     * long and start with oll or pll. A linear search on titles then returns the first match, or
     * null.
     */
    public Variant getGroupById(String id) {
        int length = 3;
        ArrayList<Variant> groups = null;
        String type = id.substring(0, length);

        if(type.equals("oll")) {
            groups = this.getOllGroups();
        }

        if(type.equals("pll")) {
            groups = this.getPllGroups();
        }

        for (Variant group : groups) {
            if (group.getTitle().equals(id)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns the live map, so changes made by callers affect later lookups.
     */
    public HashMap<String, Setting> getLayerReferences() {
        return this.layerReferences;
    }

    /**
     * Picks the list the same way as getGroupById and returns the index of the first group whose
     * title equals id, or null when no group does.
     */
    public Integer getGroupIndex(String id) {
        int length = 3;
        Integer index = null;

        ArrayList<Variant> groups = null;
        String type = id.substring(0, length);

        if(type.equals("oll")) {
            groups = this.getOllGroups();
        }

        if(type.equals("pll")){
            groups = this.getPllGroups();
        }

        for(int i = 0; i < groups.size(); i++) {
            Variant group = groups.get(i);

            if(group.getTitle().equals(id)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Rereads only this item's cases; the item name also serves as the database key, as it does in
     * loadGroups.
     */
    public void refreshItem(String key) {
        Group item = this.getItemByKey(key);

        if(item != null) {
            item.setCases(database.getAlgorithmsForLayer(key));
        }
    }
}
