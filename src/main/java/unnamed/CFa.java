/*
 * Builds a DFa from a JGa source by delegating to DFa.case_.
 */
package unnamed;

public class CFa implements XGa<DFa> {
    @Override
    public DFa do__2(JGa source) {
        return DFa.case_(source);
    }
}
