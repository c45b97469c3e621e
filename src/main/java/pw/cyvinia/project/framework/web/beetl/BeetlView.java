package pw.cyvinia.project.framework.web.beetl;

import org.beetl.ext.spring.BeetlSpringView;

/**
 * Beetl视图，由BeetlViewResolver创建并设置GroupTemplate，按url渲染模版到response
 */
public class BeetlView extends BeetlSpringView {
}
