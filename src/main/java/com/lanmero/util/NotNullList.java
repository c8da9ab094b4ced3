package com.lanmero.util;

import java.util.ArrayList;
import java.util.Collection;

public class NotNullList<T> extends ArrayList<T> {

  @Override
  public boolean add(T element) {
    // A null element is dropped and reported as not added, instead of being stored.
    if (element != null) {
      return super.add(element);
    } else {
      return false;
    }
  }

  @Override
  public boolean addAll(Collection<? extends T> elements) {
    // A null collection is ignored. Null elements inside a non-null collection are dropped,
    // because each element goes through add.
    if (elements != null) {
      boolean changed = false;
      for (T element : new ArrayList<T>(elements)) {
        changed |= add(element);
      }
      return changed;
    } else {
      return false;
    }
  }
}
