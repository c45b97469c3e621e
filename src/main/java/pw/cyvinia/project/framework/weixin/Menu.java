/*
 * Menu entry of the official account. A click entry uses key, a view entry uses url, and a parent
 * entry holds child menus.
 */
package pw.cyvinia.project.framework.weixin;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号菜单，type为click时使用key，否则为view菜单或者带子菜单
 */
public class Menu {

    private String type;
    private String name;
    private String key;
    private String url;
    /**
     * Starts as an empty list, so getChildMenus returns a list unless setChildMenus(null) was
     * called. The getter returns the live list, so adding to it changes this menu.
     */
    private List<Menu> childMenus = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Menu> getChildMenus() {
        return childMenus;
    }

    /**
     * Replaces the list reference and does not copy it.
     */
    public void setChildMenus(List<Menu> childMenus) {
        this.childMenus = childMenus;
    }
}
