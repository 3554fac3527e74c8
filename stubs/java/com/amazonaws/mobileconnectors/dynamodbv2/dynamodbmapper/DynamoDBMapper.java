/*
 * Items are read and written through the same low-level client calls the real mapper uses.
 * However, keys here hold only the hash key, and only strings, numbers and booleans convert; the
 * real mapper also handles range keys and further attribute types.
 */
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the AWS DynamoDB object mapper (aws-android-sdk-ddb-mapper, not served). It reads
 * the mapping annotations of a class by reflection, turns objects into items
 * (Map&lt;String, AttributeValue&gt;) and back, and hands each call on to the real low-level
 * client (aws-android-sdk-ddb):
 * <ul>
 * <li>save: UpdateItem on the hash key; each other mapped attribute is PUT, or DELETEd when null,
 * so attributes the class does not map are kept (the mapper's default "update" save);</li>
 * <li>load: GetItem by hash key; delete: DeleteItem by hash key;</li>
 * <li>batchSave / batchDelete: PutItem (whole item) / DeleteItem for each object in turn;</li>
 * <li>query / queryPage: Query with KeyConditions: EQ on the hash key of the table or of the
 * expression's index, its value read from the hashKeyValues object, plus the range conditions.</li>
 * </ul>
 * Supported attribute types: String (S), numbers and their boxes (N), boolean (N "1"/"0").
 */
public class DynamoDBMapper {
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<Class<?>, Model>();

    private final AmazonDynamoDB db;

    public DynamoDBMapper(AmazonDynamoDB dynamoDB) {
        this.db = dynamoDB;
    }

    public void save(Object object) {
        Model model = model(object.getClass());
        Map<String, AttributeValue> key = model.key(object);
        Map<String, AttributeValueUpdate> updates = new LinkedHashMap<String, AttributeValueUpdate>();
        for (Property p : model.properties) {
            if (p == model.hashKey) {
                continue;
            }
            AttributeValue value = toAttributeValue(p.get(object));
            if (value == null) {
                updates.put(p.attributeName, new AttributeValueUpdate().withAction(AttributeAction.DELETE));
            } else {
                updates.put(p.attributeName, new AttributeValueUpdate().withAction(AttributeAction.PUT).withValue(value));
            }
        }
        if (updates.isEmpty()) {
            // Only the key is mapped: the item is the key alone.
            db.putItem(new PutItemRequest().withTableName(model.tableName).withItem(key));
        } else {
            db.updateItem(new UpdateItemRequest().withTableName(model.tableName).withKey(key)
                    .withAttributeUpdates(updates));
        }
    }

    public void delete(Object object) {
        Model model = model(object.getClass());
        db.deleteItem(new DeleteItemRequest().withTableName(model.tableName).withKey(model.key(object)));
    }

    /**
     * Returns the item with this hash key, or null when there is none.
     */
    public <T> T load(Class<T> clazz, Object hashKey) {
        Model model = model(clazz);
        if (model.hashKey == null) {
            throw new DynamoDBMappingException(clazz.getName() + " has no @DynamoDBHashKey");
        }
        AttributeValue keyValue = toAttributeValue(hashKey);
        if (keyValue == null || "".equals(keyValue.getS())) {
            throw new DynamoDBMappingException("Null hash key for " + clazz.getName());
        }
        Map<String, AttributeValue> key = new HashMap<String, AttributeValue>();
        key.put(model.hashKey.attributeName, keyValue);
        // No @DynamoDBTable check is made on this path, so a class without one sends a null table
        // name to the client. The real mapper throws DynamoDBMappingException before making any
        // request.
        GetItemResult result = db.getItem(new GetItemRequest().withTableName(model.tableName).withKey(key));
        Map<String, AttributeValue> item = result.getItem();
        if (item == null || item.isEmpty()) {
            return null;
        }
        return model.toObject(clazz, item);
    }

    /**
     * Writes each object as a whole item (attributes the class does not map are not kept).
     */
    public void batchSave(List<?> objects) {
        // This sends one PutItem per object, and a failure stops the loop with the earlier objects
        // already written. The real mapper sends BatchWriteItem requests of up to 25 items and
        // returns the ones that failed.
        for (Object object : objects) {
            Model model = model(object.getClass());
            Map<String, AttributeValue> item = model.key(object);
            for (Property p : model.properties) {
                AttributeValue value = toAttributeValue(p.get(object));
                if (value != null) {
                    item.put(p.attributeName, value);
                }
            }
            db.putItem(new PutItemRequest().withTableName(model.tableName).withItem(item));
        }
    }

    /**
     * This sends one DeleteItem per object, where the real mapper batches the deletes through
     * BatchWriteItem.
     */
    public void batchDelete(List<?> objects) {
        for (Object object : objects) {
            delete(object);
        }
    }

    public <T> PaginatedQueryList<T> query(Class<T> clazz, DynamoDBQueryExpression<?> queryExpression) {
        return new PaginatedQueryList<T>(this, clazz, queryExpression);
    }

    public <T> QueryResultPage<T> queryPage(Class<T> clazz, DynamoDBQueryExpression<?> queryExpression) {
        return queryPage(clazz, queryExpression, queryExpression.getExclusiveStartKey());
    }

    <T> QueryResultPage<T> queryPage(Class<T> clazz, DynamoDBQueryExpression<?> expression,
                                     Map<String, AttributeValue> startKey) {
        Model model = model(clazz);
        Object hashObject = expression.getHashKeyValues();
        if (hashObject == null) {
            throw new DynamoDBMappingException("A query needs hashKeyValues");
        }
        String indexName = expression.getIndexName();
        String hashAttribute = indexName == null ? (model.hashKey == null ? null : model.hashKey.attributeName)
                : model.indexHashKeys.get(indexName);
        Model hashModel = model(hashObject.getClass());
        if (hashAttribute == null && indexName != null) {
            // The queried class does not name this index: take it from the hash key object's class.
            hashAttribute = hashModel.indexHashKeys.get(indexName);
        }
        if (hashAttribute == null) {
            throw new DynamoDBMappingException("No hash key for "
                    + (indexName == null ? "table " + model.tableName : "index " + indexName));
        }
        Property hashProperty = hashModel.byAttribute.get(hashAttribute);
        AttributeValue hashValue = hashProperty == null ? null : toAttributeValue(hashProperty.get(hashObject));
        if (hashValue == null) {
            throw new DynamoDBMappingException("hashKeyValues has no value for " + hashAttribute);
        }
        Map<String, Condition> conditions = new LinkedHashMap<String, Condition>();
        conditions.put(hashAttribute, new Condition().withComparisonOperator(ComparisonOperator.EQ)
                .withAttributeValueList(hashValue));
        if (expression.getRangeKeyConditions() != null) {
            conditions.putAll(expression.getRangeKeyConditions());
        }
        QueryRequest request = new QueryRequest()
                .withTableName(model.tableName)
                .withIndexName(indexName)
                .withKeyConditions(conditions)
                .withScanIndexForward(expression.isScanIndexForward())
                .withConsistentRead(expression.isConsistentRead())
                .withLimit(expression.getLimit())
                .withExclusiveStartKey(startKey);
        QueryResult result = db.query(request);
        List<T> objects = new ArrayList<T>();
        if (result.getItems() != null) {
            for (Map<String, AttributeValue> item : result.getItems()) {
                objects.add(model.toObject(clazz, item));
            }
        }
        QueryResultPage<T> page = new QueryResultPage<T>();
        page.setResults(objects);
        Map<String, AttributeValue> last = result.getLastEvaluatedKey();
        page.setLastEvaluatedKey(last == null || last.isEmpty() ? null : last);
        return page;
    }

    // ---- mapping ----

    private static Model model(Class<?> clazz) {
        Model model = MODELS.get(clazz);
        if (model == null) {
            model = new Model(clazz);
            MODELS.put(clazz, model);
        }
        return model;
    }

    static AttributeValue toAttributeValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return new AttributeValue().withS((String) value);
        }
        if (value instanceof Boolean) {
            return new AttributeValue().withN(((Boolean) value) ? "1" : "0");
        }
        if (value instanceof BigDecimal) {
            return new AttributeValue().withN(((BigDecimal) value).toPlainString());
        }
        if (value instanceof Number) {
            return new AttributeValue().withN(value.toString());
        }
        // Date, Calendar, sets, byte arrays and ByteBuffer throw here. The real mapper converts
        // them: dates to ISO-8601 strings, sets to SS or NS, binary values to B.
        throw new DynamoDBMappingException("Unsupported attribute type " + value.getClass().getName());
    }

    static Object fromAttributeValue(AttributeValue value, Class<?> type) {
        if (type == String.class) {
            return value.getS() != null ? value.getS() : value.getN();
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value.getBOOL() != null) {
                return value.getBOOL();
            }
            return number(value).signum() != 0;
        }
        BigDecimal n = number(value);
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        }
        if (type == long.class || type == Long.class) {
            return n.longValue();
        }
        if (type == double.class || type == Double.class) {
            return n.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return n.floatValue();
        }
        if (type == short.class || type == Short.class) {
            return n.shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return n.byteValue();
        }
        if (type == BigDecimal.class) {
            return n;
        }
        throw new DynamoDBMappingException("Unsupported attribute type " + type.getName());
    }

    private static BigDecimal number(AttributeValue value) {
        String text = value.getN() != null ? value.getN() : value.getS();
        if (text == null) {
            throw new DynamoDBMappingException("Attribute is not a number: " + value);
        }
        return new BigDecimal(text.trim());
    }

    /**
     * One mapped bean property: its getter, its setter (may be null) and its stored name.
     */
    private static final class Property {
        final String attributeName;
        final Method getter;
        final Method setter;

        Property(String attributeName, Method getter, Method setter) {
            this.attributeName = attributeName;
            this.getter = getter;
            this.setter = setter;
        }

        Object get(Object object) {
            try {
                return getter.invoke(object);
            } catch (Exception e) {
                throw new DynamoDBMappingException("Cannot read " + getter, e);
            }
        }

        void set(Object object, Object value) {
            try {
                setter.invoke(object, value);
            } catch (Exception e) {
                throw new DynamoDBMappingException("Cannot write " + setter, e);
            }
        }
    }

    /**
     * The mapping of one class: table name, hash key, index hash keys and all properties. A
     * property is mapped when its getter is annotated, or when it has both a getter and a setter.
     */
    private static final class Model {
        final String tableName;
        final List<Property> properties = new ArrayList<Property>();
        final Map<String, Property> byAttribute = new HashMap<String, Property>();
        final Map<String, String> indexHashKeys = new HashMap<String, String>();
        Property hashKey;

        Model(Class<?> clazz) {
            DynamoDBTable table = clazz.getAnnotation(DynamoDBTable.class);
            tableName = table == null ? null : table.tableName();
            for (Method getter : clazz.getMethods()) {
                String property = propertyName(getter);
                if (property == null) {
                    continue;
                }
                Method setter = null;
                try {
                    setter = clazz.getMethod("set" + property, getter.getReturnType());
                } catch (NoSuchMethodException ignored) {
                    // read-only property
                }
                DynamoDBHashKey hash = getter.getAnnotation(DynamoDBHashKey.class);
                DynamoDBAttribute attribute = getter.getAnnotation(DynamoDBAttribute.class);
                DynamoDBIndexHashKey indexHash = getter.getAnnotation(DynamoDBIndexHashKey.class);
                DynamoDBIndexRangeKey indexRange = getter.getAnnotation(DynamoDBIndexRangeKey.class);
                String name = null;
                if (hash != null) {
                    name = hash.attributeName();
                } else if (attribute != null) {
                    name = attribute.attributeName();
                } else if (indexHash != null) {
                    name = indexHash.attributeName();
                } else if (indexRange != null) {
                    name = indexRange.attributeName();
                } else if (setter == null) {
                    continue;
                }
                if (name == null || name.isEmpty()) {
                    name = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                }
                Property p = new Property(name, getter, setter);
                properties.add(p);
                byAttribute.put(name, p);
                if (hash != null) {
                    hashKey = p;
                }
                if (indexHash != null && !indexHash.globalSecondaryIndexName().isEmpty()) {
                    indexHashKeys.put(indexHash.globalSecondaryIndexName(), name);
                }
            }
        }

        private static String propertyName(Method m) {
            if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                    || m.getDeclaringClass() == Object.class) {
                return null;
            }
            String n = m.getName();
            if (n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class) {
                return n.substring(3);
            }
            if (n.startsWith("is") && n.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                return n.substring(2);
            }
            return null;
        }

        /**
         * The key holds the hash key attribute alone. The real mapper also adds the range key of a
         * class that declares one, and DynamoDB rejects a key that lacks part of the table's key
         * schema.
         */
        Map<String, AttributeValue> key(Object object) {
            if (tableName == null) {
                throw new DynamoDBMappingException(object.getClass().getName() + " has no @DynamoDBTable");
            }
            if (hashKey == null) {
                throw new DynamoDBMappingException(object.getClass().getName() + " has no @DynamoDBHashKey");
            }
            AttributeValue value = toAttributeValue(hashKey.get(object));
            if (value == null || "".equals(value.getS())) {
                throw new DynamoDBMappingException("Null hash key " + hashKey.attributeName
                        + " in " + object.getClass().getName());
            }
            Map<String, AttributeValue> key = new HashMap<String, AttributeValue>();
            key.put(hashKey.attributeName, value);
            return key;
        }

        <T> T toObject(Class<T> clazz, Map<String, AttributeValue> item) {
            T object;
            try {
                object = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new DynamoDBMappingException("Cannot create " + clazz.getName(), e);
            }
            for (Property p : properties) {
                AttributeValue value = item.get(p.attributeName);
                if (value != null && p.setter != null && !Boolean.TRUE.equals(value.getNULL())) {
                    p.set(object, fromAttributeValue(value, p.getter.getReturnType()));
                }
            }
            return object;
        }
    }
}
