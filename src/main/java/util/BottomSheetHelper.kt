/*
 * Makes extensions.BottomSheetHelper available under the util package.
 */
package util

typealias BottomSheetHelper = extensions.BottomSheetHelper
