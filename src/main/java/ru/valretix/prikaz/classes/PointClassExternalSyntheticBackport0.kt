/*
 * An empty class with no fields or methods.
 */
package ru.valretix.prikaz.classes

class `PointClass$$ExternalSyntheticBackport0`
