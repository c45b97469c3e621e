/*
 * Integration tests of the Dao bean from AppConfig and of SqlGenerator. One context is shared by
 * the class, and t_dao_user is dropped and recreated before every test, so ids restart and no rows
 * carry over. The entity classes below drive the mapping: @Table names the table and may give a
 * RowMapper, @Column renames a column, marks a key or adds a ColumnMapper, and @NonColumn excludes
 * a field. Named parameters come from ParamMap keys, which are field names. The tests cover
 * paging, ordering, counts, batches and the errors raised when no WHERE clause can be built.
 */
package pw.cyvinia.project.framework.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.RowMapper;

import pw.cyvinia.project.framework.web.AppConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 通过AppConfig创建的Dao，使用本机的MariaDB
 */
public class DaoTest {

    private static AnnotationConfigApplicationContext context;
    private static Dao dao;

    @BeforeClass
    public static void setUp() {
        context = new AnnotationConfigApplicationContext(AppConfig.class);
        dao = context.getBean(Dao.class);
    }

    @AfterClass
    public static void tearDown() {
        context.close();
    }

    @Before
    public void createTable() {
        // Dropping first lets each test start from an empty table whatever a previous test or run
        // left behind.
        dao.update("DROP TABLE IF EXISTS t_dao_user", null);
        // The 'none' default on mail is how later asserts detect that a column was left out of an
        // INSERT or UPDATE.
        dao.update("CREATE TABLE t_dao_user (id INT AUTO_INCREMENT PRIMARY KEY, user_name VARCHAR(50), age INT," +
                " mail VARCHAR(100) DEFAULT 'none', tags VARCHAR(200))", null);
    }

    @Test
    public void createReturnsKeyAndWritesOnlyColumnsWithValues() {
        User user = user("张三", 30);
        user.note = "不是字段";
        // The test expects a result of 1, with the generated id written back into user.id.
        assertEquals(1, dao.create(user));
        assertTrue(user.id > 0);

        User read = dao.get(User.class, user.id);
        assertEquals("张三", read.userName);
        // email is null, so mail is not inserted and the column default 'none' remains.
        assertEquals("none", read.email);
        // tags经ColumnMapper写成"a;b"，读回时还原为列表
        assertEquals(Arrays.asList("a", "b"), read.tags);
        // The raw query must use the stored form "a;b", because ColumnMapper conversion applies
        // only to entity fields.
        assertEquals(Integer.valueOf(1), dao.get(Integer.class, "SELECT COUNT(1) FROM t_dao_user WHERE tags = :tags",
                new ParamMap<String, Object>("tags", "a;b")));
    }

    @Test
    public void getQueryAndCount() {
        dao.create(user("a", 20));
        dao.create(user("b", 40));
        dao.create(user("c", 30));

        // The ParamMap key is the field name userName; the Dao maps it to the user_name column.
        assertEquals(40, dao.get(User.class, new ParamMap<String, Object>("userName", "b")).age);
        // Pages are 1-based. With ages 20, 40 and 30 sorted descending, Page(1,2) gives 40, 30 and
        // Page(2,2) gives 20.
        List<User> page1 = dao.query(User.class, null, new OrderList("age", OrderList.DESC), new Page(1, 2));
        assertEquals(Arrays.asList(40, 30), Arrays.asList(page1.get(0).age, page1.get(1).age));
        assertEquals(20, dao.query(User.class, null, new OrderList("age", OrderList.DESC), new Page(2, 2)).get(0).age);

        assertEquals(3, dao.count(User.class));
        assertEquals(1, dao.count(User.class, new ParamMap<String, Object>("age", 30)));
        assertEquals(Integer.valueOf(90), dao.get(Integer.class, "SELECT SUM(age) FROM t_dao_user"));
        // Single-column rows are converted to the requested Long type; age > 20 leaves 30 and 40.
        assertEquals(Arrays.asList(30L, 40L), dao.query(Long.class, "SELECT age FROM t_dao_user WHERE age > :age ORDER BY age",
                new ParamMap<String, Object>("age", 20)));
    }

    @Test
    public void updateAndDelete() {
        User user = user("a", 20);
        dao.create(user);
        user.age = 21;
        // A full update by id writes every column, including values that are zero or empty.
        dao.update(user);
        assertEquals(21, dao.get(User.class, user.id).age);

        User partial = new User();
        partial.id = user.id;
        partial.userName = "b";
        partial.email = "";
        // With true, default and empty values are skipped: age 0 and email "" leave 21 and 'none'
        // in place, and only user_name changes to "b".
        dao.update(partial, true);
        User read = dao.get(User.class, user.id);
        assertEquals("b", read.userName);
        assertEquals(21, read.age);
        assertEquals("none", read.email);

        // A raw UPDATE with no WHERE clause changes every row, which here is just the one row.
        dao.update("UPDATE t_dao_user SET age = :age", new ParamMap<String, Object>("age", 50));
        assertEquals(50, dao.get(User.class, user.id).age);
        dao.create(user("c", 60));
        dao.delete("DELETE FROM t_dao_user WHERE age = :age", new ParamMap<String, Object>("age", 60));
        assertEquals(1, dao.count(User.class));
        // Deleting an entity uses its primary key, id, so only that row goes.
        dao.delete(user);
        assertEquals(0, dao.count(User.class));
    }

    @Test
    public void batchCreateAndUpdate() {
        dao.batchCreate(Arrays.asList(user("a", 1), user("b", 2)));
        assertEquals(2, dao.count(User.class, new ParamMap<String, Object>("tags", "a;b")));

        // Rows are matched by userName and given the new age; the test expects b to go from 2 to
        // 20.
        dao.batchUpdate(Arrays.asList(user("a", 10), user("b", 20)), "age", "userName");
        assertEquals(20, dao.get(User.class, new ParamMap<String, Object>("userName", "b")).age);
        // The test expects an empty list to yield {0} from both batch methods rather than an empty
        // array.
        assertArrayEquals(new int[]{0}, dao.batchCreate(Collections.emptyList()));
        assertArrayEquals(new int[]{0}, dao.batchUpdate(Collections.emptyList()));
    }

    @Test
    public void readsByClassUseTheRowMapperOfTable() {
        dao.create(user("a", 1));
        // Reads by class go through the @Table rowMapper, which adds the "name:" prefix.
        assertEquals("name:a", dao.query(UserName.class, "SELECT * FROM t_dao_user").get(0).name);
    }

    @Test
    public void checkedErrors() {
        dao.create(user("a", 20));
        // 主键为默认值或未给出条件字段时没有WHERE条件，不更新也不删除整个表
        User noKey = user("b", 30);
        try {
            dao.update(noKey, true);
            fail();
        } catch (RuntimeException e) {
            assertEquals("没有更新条件，无法生成update语句", e.getMessage());
        }
        try {
            // The condition field is null here, so no WHERE can be built.
            dao.batchUpdate(Arrays.asList(noKey), "age", null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("没有更新条件，无法生成update语句", e.getMessage());
        }
        try {
            dao.delete(noKey, true);
            fail();
        } catch (RuntimeException e) {
            assertEquals("没有删除条件，无法生成delete语句", e.getMessage());
        }
        // The surviving row with age 20 shows that none of the refused calls touched the table.
        assertEquals(20, dao.get(User.class, new ParamMap<String, Object>("userName", "a")).age);
        try {
            // Pair has two primary key fields, so a get by a single key value is refused.
            dao.get(Pair.class, 1);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("无主键或者多个主键"));
        }
        try {
            // Unknown fields in an ORDER BY or a condition map are rejected instead of being
            // passed into SQL.
            dao.query(User.class, null, new OrderList("nope", OrderList.ASC));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().endsWith("没有 nope 字段"));
        }
        try {
            dao.count(User.class, new ParamMap<String, Object>("nope", 1));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().endsWith("没有 nope 字段"));
        }
    }

    @Test
    public void sqlGeneratorRules() {
        SqlGenerator generator = new SqlGenerator();
        User user = user("a", 0);
        // Columns are sorted by column name and parameters use field names. id (0) and mail (null)
        // are left out, but age 0 is kept, so insert skips the key and nulls only.
        assertEquals("INSERT INTO t_dao_user(age,tags,user_name) VALUES(:age,:tags,:userName)", generator.insertSql(user));
        user.id = 5;
        user.email = "";
        assertEquals("UPDATE t_dao_user SET age=:age,mail=:email,tags=:tags,user_name=:userName WHERE id=:id",
                generator.updateSql(user, false));
        // The partial form drops age (0) and mail (""); the full form above keeps both.
        assertEquals("UPDATE t_dao_user SET tags=:tags,user_name=:userName WHERE id=:id", generator.updateSql(user, true));
        assertEquals("DELETE FROM t_dao_user WHERE id=:id", generator.deleteSql(user));
    }

    private static User user(String name, int age) {
        User user = new User();
        user.userName = name;
        user.age = age;
        user.tags = Arrays.asList("a", "b");
        return user;
    }

    @Table("t_dao_user")
    public static class User {
        /**
         * No annotation here, yet the generated SQL uses WHERE id=:id, so id is taken as the
         * primary key.
         */
        private int id;
        @Column("user_name")
        private String userName;
        private int age;
        // 列名不是字段名的下划线形式
        @Column("mail")
        private String email;
        @Column(columnMapper = TagsMapper.class)
        private List<String> tags;
        @NonColumn
        private String note;

        public void setId(int id) { this.id = id; }
        public void setUserName(String userName) { this.userName = userName; }
        public void setAge(int age) { this.age = age; }
        public void setEmail(String email) { this.email = email; }
        public void setTags(List<String> tags) { this.tags = tags; }
    }

    /**
     * Stores a list as one ';'-joined string, e.g. ["a","b"] becomes "a;b". from splits it back;
     * an empty string gives a one-element list holding "".
     */
    public static class TagsMapper implements ColumnMapper {
        @Override
        public String to(Object t) {
            return String.join(";", (List<String>) t);
        }

        @Override
        public <T> T from(String str) {
            return (T) Arrays.asList(str.split(";"));
        }
    }

    @Table(value = "t_dao_user", rowMapper = UserNameRowMapper.class)
    public static class UserName {
        private String name;
    }

    /**
     * Builds UserName only from user_name, ignoring every other column of the row.
     */
    public static class UserNameRowMapper implements RowMapper<UserName> {
        @Override
        public UserName mapRow(ResultSet rs, int rowNum) throws SQLException {
            UserName userName = new UserName();
            userName.name = "name:" + rs.getString("user_name");
            return userName;
        }
    }

    public static class Pair {
        @Column(primaryKey = true)
        private int a;
        @Column(primaryKey = true)
        private int b;
    }
}
