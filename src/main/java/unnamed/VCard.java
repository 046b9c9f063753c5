/*
 * Holds one vCard property as it is parsed: its name, group and values, its parameters keyed by
 * name, and optional raw data. Each collection it hands out is the stored one itself.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class VCard {

  public String name;
  public String group;
  public List<String> types;
  public List<String> values;

  public Map<String, Collection<String>> properties = new HashMap<>();
  public byte[] data;

  public void addType(String type) {
    // types stays null until the first addType.
    if (types == null) types = new ArrayList<>();
    types.add(type);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // A repeated name only logs a warning; the new name still replaces the old one.
    if (this.name != null)
      Log.w("vCard", String.format("Property name is re-defined (existing: %s, requested: %s", this.name, name));
    this.name = name;
  }

  public void setValues(String... values) {
    // Arrays.asList returns a fixed-size list backed by the array, so adding to or removing from
    // the values list throws UnsupportedOperationException.
    this.values = Arrays.asList(values);
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public void addProperty(String key, String value) {
    Collection<String> values;
    Map<String, Collection<String>> map = this.properties;
    if (!map.containsKey(key)) {
      // Values of TYPE go in a HashSet, so duplicates collapse and order is lost; other keys use a
      // list that keeps duplicates and order.
      if (key.equals("TYPE"))
        values = new HashSet<>();
      else
        values = new ArrayList<>();
      map.put(key, values);
    } else {
      values = map.get(key);
    }

    values.add(value);
  }

  public List<String> getValues() {
    return values;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public Collection<String> getProperty(String key) {
    // Returns null for a key that was never added.
    return properties.get(key);
  }

  public String getGroup() {
    return group;
  }

  public void setValues(List<String> values) {
    this.values = values;
  }

  public Map<String, Collection<String>> getProperties() {
    return properties;
  }

  public byte[] getData() {
    return data;
  }
}
