/*
 * Declares a package-private final class with no members.
 */
package com.velvalix.shared.model;

final class StateUtils
  {

  }
