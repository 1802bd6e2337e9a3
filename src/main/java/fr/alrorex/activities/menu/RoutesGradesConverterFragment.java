/*
 * Grade converter fixed to the routes table, so it needs no arguments.
 */
package fr.alrorex.activities.menu;

public class RoutesGradesConverterFragment extends GradesConverterFragment
{
    @Override
    protected GradesConverterTypeEnum getType() {
        return GradesConverterTypeEnum.ROUTES;
    }
}
