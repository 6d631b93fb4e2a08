// Stand-in for the host platform: the key/value cache of an open page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);
}
