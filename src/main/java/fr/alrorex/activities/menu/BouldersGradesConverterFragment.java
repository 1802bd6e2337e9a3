package fr.alrorex.activities.menu;

/**
 * Fixes the type to BOULDERS without arguments, so it can be created from a bare class name.
 */
public class BouldersGradesConverterFragment extends GradesConverterFragment
{
    /**
     * Needed because BasicFragmentActivity builds fragments by class name with no arguments to
     * carry the type.
     */
    @Override
    protected GradesConverterTypeEnum getType() {
        return GradesConverterTypeEnum.BOULDERS;
    }
}
