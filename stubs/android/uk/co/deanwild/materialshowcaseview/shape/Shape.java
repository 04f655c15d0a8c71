// Stand-in for MaterialShowcaseView's Shape (see ShowcaseConfig).
package uk.co.deanwild.materialshowcaseview.shape;

public interface Shape {
}
