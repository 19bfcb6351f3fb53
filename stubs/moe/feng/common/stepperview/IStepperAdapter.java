// Stand-in for MaterialStepperView's step adapter (moe.feng.common.stepperview), which no registry
// here serves: the title and summary of each step, as the remote-control request screen hands them.
package moe.feng.common.stepperview;

public interface IStepperAdapter {
    CharSequence getTitle(int index);

    CharSequence getSummary(int index);

    int size();
}
