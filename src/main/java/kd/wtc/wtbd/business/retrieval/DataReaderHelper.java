/*
 * Flattens an entity's field metadata into path-keyed maps for the retrieval config.
 * getPropertyClassMap starts only from the main entity type, and addFields walks it recursively,
 * building dotted paths and display names as it goes. Entries are descended fully, while base data
 * fields are expanded only one level into their own fields. typeCode turns each property class
 * into a condition type code, and displayName supplies the labels.
 */
package kd.wtc.wtbd.business.retrieval;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;

/**
 * Reads the fields of an entity as the retrieval config stores them.
 */
public final class DataReaderHelper {
    private DataReaderHelper() {
    }

    /**
     * The property maps of an entity's fields, header and entries, keyed by the field path as a config
     * row stores it ("name", "org.id", "org.name", "entry.date", "entry.org.id"):
     * "nameMap" path -> display name; "codeMap" path without a trailing ".id" -> condition field type
     * code (Id, String, BigDecimal, Date, Enum, Boolean); "sourceMap" base-data path -> referenced entity.
     *
     * @param allEntities the entity and its entries (MainEntityType.getAllEntities())
     * @return the three maps
     */
    public static Map<String, Map<String, String>> getPropertyClassMap(Map<String, EntityType> allEntities) {
        Map<String, String> nameMap = new HashMap<>(16);
        Map<String, String> codeMap = new HashMap<>(16);
        Map<String, String> sourceMap = new HashMap<>(16);
        for (EntityType type : allEntities.values()) {
            // Entry types in the map are not roots; they are reached through the main type's
            // EntryProp, which gives their fields the entry prefix.
            if (type instanceof MainEntityType) {
                addFields(type, "", "", true, nameMap, codeMap, sourceMap);
            }
        }
        Map<String, Map<String, String>> propertyMap = new HashMap<>(4);
        propertyMap.put("nameMap", nameMap);
        propertyMap.put("codeMap", codeMap);
        propertyMap.put("sourceMap", sourceMap);
        return propertyMap;
    }

    private static void addFields(IDataEntityType type, String pathPrefix, String namePrefix, boolean deep,
                                  Map<String, String> nameMap, Map<String, String> codeMap, Map<String, String> sourceMap) {
        for (IDataEntityProperty prop : type.getProperties()) {
            String key = prop.getName();
            // Skipped at every level; a base data field's id is recorded instead as its own path
            // plus ".id".
            if ("id".equals(key) || "seq".equals(key)) {
                continue;
            }
            String path = pathPrefix + key;
            String name = namePrefix + displayName(prop);
            if (prop instanceof EntryProp) {
                // deep is false inside base data, so entries under a base data field are not
                // walked.
                if (deep) {
                    addFields(((EntryProp) prop).getItemType(), path + ".", name + ".", true, nameMap, codeMap, sourceMap);
                }
            } else if (prop instanceof BasedataProp) {
                // For base data "org": nameMap and sourceMap use "org.id", codeMap uses "org" with
                // Id, and its own fields follow as "org.name" and so on.
                nameMap.put(path + ".id", name);
                codeMap.put(path, "Id");
                sourceMap.put(path + ".id", ((BasedataProp) prop).getRefEntity());
                if (deep) {
                    // Passing false stops the expansion at one level: a base data field inside org
                    // gets its ".id" keys but no fields of its own.
                    addFields(((BasedataProp) prop).getComplexType(), path + ".", name + ".", false, nameMap, codeMap, sourceMap);
                }
            } else {
                String code = typeCode(prop);
                // Properties with no type code are left out of every map.
                if (code != null) {
                    nameMap.put(path, name);
                    codeMap.put(path, code);
                }
            }
        }
    }

    private static String typeCode(IDataEntityProperty prop) {
        // A multi-select combo maps to String, while a single combo maps to Enum.
        if (prop instanceof TextProp || prop instanceof MulComboProp) {
            return "String";
        } else if (prop instanceof ComboProp) {
            return "Enum";
        } else if (prop instanceof BooleanProp) {
            return "Boolean";
        } else if (prop instanceof DecimalProp || prop instanceof IntegerProp || prop instanceof LongProp
                || prop instanceof TimeProp) {
            return "BigDecimal";
        } else if (prop instanceof DateTimeProp) {
            return "Date";
        }
        return null;
    }

    private static String displayName(IDataEntityProperty prop) {
        LocaleString name = prop.getDisplayName();
        // Falls back to the alias when the property has no display name.
        return name == null ? prop.getAlias() : name.toString();
    }
}
