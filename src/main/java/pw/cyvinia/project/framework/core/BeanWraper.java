/*
 * Reflects once over a class's own non-static fields, caches one wrapper per class, and then reads
 * and writes those fields on instances by case-insensitive name. get(Class) builds or reuses the
 * wrapper, and findFields fills its map with lowercased keys. set, get and getField lowercase the
 * given name before the lookup. getClassOfField chains wrappers to follow a dotted path.
 */
package pw.cyvinia.project.framework.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class BeanWraper {

    private static final Logger logger = LoggerFactory.getLogger(BeanWraper.class);

    /**
     * Weak keys let an entry go once its class is otherwise unreachable; the synchronized map
     * guards each single call, not the check-then-put in get.
     */
    private static Map<Class, BeanWraper> beanWraperMap = Collections.synchronizedMap(new WeakHashMap<>());

    private Class targetClass;

    /**
     * Keys are lowercased field names, so names that differ only in case share one key.
     */
    private Map<String, Field> fieldMap = new HashMap<>();

    private BeanWraper(Class targetClass) {
        this.targetClass = targetClass;
    }

    public static BeanWraper get(Class targetClass) {
        if (targetClass == null) {
            throw new IllegalArgumentException("无法wrap null");
        }
        BeanWraper beanWraper = beanWraperMap.get(targetClass);

        if (beanWraper == null) {
            // Double-checked locking on the Class object itself: the second lookup stops two
            // threads that both missed from each building a wrapper.
            synchronized (targetClass) {
                beanWraper = beanWraperMap.get(targetClass);
                if (beanWraper == null) {
                    beanWraper = new BeanWraper(targetClass);
                    // Fields are collected before the put, so no other thread sees a wrapper with
                    // an empty map.
                    findFields(beanWraper);
                    beanWraperMap.put(targetClass, beanWraper);
                }
            }
        }
        return beanWraper;
    }

    public void set(Object target, String fieldName, Object value) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("无法为null设置字段值 fieldName:%s, value:%s", fieldName, value));
        }
        if (!StringUtils.hasText(fieldName)) {
            throw new IllegalArgumentException(String.format("字段名称不能为null target:%s, value:%s",
                    target.getClass().getName(), value));
        }
        // A missing field is not an error: the call logs at debug level and leaves the target
        // unchanged.
        Field field = fieldMap.get(fieldName.toLowerCase());
        if (field == null) {
            logger.debug("未找到字段{}", fieldName);
            return;
        }
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(String.format("无法访问类%s的%s字段, value=%s", target.getClass().getName(), fieldName, value), e);
        }
    }

    public boolean isFieldExists(String fieldName) {
        return fieldMap.get(fieldName.toLowerCase()) != null;
    }

    public Object get(Object target, String fieldName) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("无法获取null字段值 fieldName:%s", fieldName));
        }
        // Unlike set, this rejects only null or empty names; a blank name reaches the lookup and
        // yields null.
        if (StringUtils.isEmpty(fieldName)) {
            throw new IllegalArgumentException(String.format("字段名称不能为null target:%s", target.getClass().getName()));
        }
        Field field = fieldMap.get(fieldName.toLowerCase());
        if (field == null) {
            logger.debug("未找到字段{}", fieldName);
            // This null can't be told apart from a field whose value is null; isFieldExists tells
            // them apart.
            return null;
        }
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(String.format("无法获取类%s的%s字段", target.getClass().getName(), fieldName), e);
        }
    }

    public Field getField(String field) {
        return fieldMap.get(field.toLowerCase());
    }

    public Map<String, Field> getFieldMap() {
        return Collections.unmodifiableMap(fieldMap);
    }

    /**
     * Walks a dotted path such as "address.city": it finds address here, wraps its declared type,
     * finds city there, and returns city's type.
     */
    public Class getClassOfField(String indexField) {
        String[] fields = indexField.split("\\.");
        BeanWraper beanWraper = this;
        Field field = null;
        for (String f : fields) {
            field = beanWraper.getField(f);
            beanWraper = BeanWraper.get(field.getType());
        }
        return field == null ? null : field.getType();
    }

    private static void findFields(BeanWraper beanWraper) {
        Field[] fields = beanWraper.targetClass.getDeclaredFields();
        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                // setAccessible lets set and get reach private fields; only fields declared on
                // this class are kept, not inherited ones.
                field.setAccessible(true);
                beanWraper.fieldMap.put(field.getName().toLowerCase(), field);
            }
        }
    }
}
