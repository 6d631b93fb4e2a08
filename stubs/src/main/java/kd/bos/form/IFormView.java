// Stand-in for the host platform: an open form view.
package kd.bos.form;

public interface IFormView {

    IPageCache getPageCache();
}
