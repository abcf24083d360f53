/*
 * Serializable node of a nested list tree. Each node has an optional link, title, type string,
 * number and selection flag, and its children live in subList, which is null for a node without
 * children. Accessors store and return references directly, so a walk over the tree sees the
 * caller's own lists.
 */
package cn.callalin.android.voyager.lib.business.article.model;

import java.io.Serializable;
import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class SubList implements Serializable {

  /**
   * Recursive field; code that walks the tree must treat null as having no children.
   */
  @Nullable
  private List<SubList> subList;

  @Nullable
  public final List<SubList> getSubList() {
    return subList;
  }

  public final void setSubList(@Nullable List<SubList> subList) {
    this.subList = subList;
  }
  @Nullable
  private String link;
  @Nullable
  private String title;

  @Nullable
  public final String getLink() {
    return link;
  }

  public final void setLink(@Nullable String link) {
    this.link = link;
  }

  @Nullable
  public final String getTitle() {
    return title;
  }

  public final void setTitle(@Nullable String title) {
    this.title = title;
  }

  @Nullable
  private String type;

  @Nullable
  public final String getType() {
    return type;
  }

  public final void setType(@Nullable String type) {
    this.type = type;
  }

  private int number;

  public final int getNumber() {
    return number;
  }

  public final void setNumber(int number) {
    this.number = number;
  }

  private boolean selected;

  public final boolean getSelected() {
    return selected;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }
}
