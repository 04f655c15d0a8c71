package com.mellevia.snphotos;

/**
 * Common interface for views.
 */
public interface BaseView<T> {

  /**
   * Sets the currently related presenter for the view.
   * <p>
   * BaseView implementations should ensure that the attribute hold a reference to the presenter
   * after calling this method.
   */
  void setPresenter(T presenter);
}
